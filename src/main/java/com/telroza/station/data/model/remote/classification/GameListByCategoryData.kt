/*
 * One page of games in a category, plus the total count.
 */
package com.telroza.station.data.model.remote.classification

import com.telroza.station.data.model.remote.home.GameItem

data class GameListByCategoryData(
    val records: List<GameItem>? = null,
    val total: Int = 0,
)
