package com.telroza.station.data.model.remote.classification

data class GameListByCategoryRequest(
    val categoryId: String? = null,
    val pageNum: Int = 1,
    val pageSize: Int = 20,
)
