package com.telroza.station.data

/** The local fallback panel for a game whose script gives no group. */
object GameTuneOptionsProvider {
    fun resolve(gameName: String): TunePanel = TunePanel(
        gameName,
        listOf(
            TuneGroup("画质", listOf("流畅", "均衡", "高清")),
            TuneGroup("帧率", listOf("30 帧", "60 帧", "90 帧")),
            TuneGroup("网络", listOf("自动", "低延迟")),
        ),
    )
}
