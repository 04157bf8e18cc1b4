/*
 * Home page request: package name plus page, by default page 1, size 20.
 */
package com.telroza.station.data.model.remote.home

data class HomeIndexRequest(
    val packageName: String? = null,
    val pageNum: Int = 1,
    val pageSize: Int = 20,
)
