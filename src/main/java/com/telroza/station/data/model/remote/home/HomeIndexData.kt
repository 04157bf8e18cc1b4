package com.telroza.station.data.model.remote.home

import com.telroza.station.model.HomeListItem

/** One page of games; [total] counts all games; [adInfo] is the promoted app of the list's ad info row. */
data class HomeIndexData(
    val records: List<GameItem>? = null,
    val total: Int = 0,
    val adInfo: HomeListItem.AdInfo? = null,
)

/** A game; [script] is its tune script (JSON text), null when it has none. */
data class GameItem(
    val name: String? = null,
    val iconUrl: String? = null,
    val script: String? = null,
)
