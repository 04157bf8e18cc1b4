/*
 * Page request for category games, page 1 of 20 by default.
 */
package com.telroza.station.data.model.remote.classification

data class GameListByCategoryRequest(
    val pageNum: Int = 1,
    val pageSize: Int = 20,
)
