package com.telroza.station.data.model.remote.home

/** One page of games; [total] counts all games. */
data class HomeIndexData(
    val records: List<GameItem>? = null,
    val total: Int = 0,
    val pageNum: Int = 1,
)

/** A game; [script] is its tune script (JSON text), null when it has none. */
data class GameItem(
    val id: Long = 0L,
    val name: String? = null,
    val iconUrl: String? = null,
    val url: String? = null,
    val script: String? = null,
)
