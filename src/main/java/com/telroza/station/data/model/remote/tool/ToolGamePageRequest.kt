/*
 * Page request for tool games, by default page 1 of size 20.
 */
package com.telroza.station.data.model.remote.tool

data class ToolGamePageRequest(val pageNum: Int = 1, val pageSize: Int = 20)
