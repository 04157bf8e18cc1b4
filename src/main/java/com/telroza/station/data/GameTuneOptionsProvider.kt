package com.telroza.station.data

/** The local fallback panel for a game whose script gives no group. */
object GameTuneOptionsProvider {
    fun resolve(gameName: String): TunePanel = TunePanel(
        gameName,
        listOf(
            TuneGroup("Graphics", listOf("Smooth", "Balanced", "HD")),
            TuneGroup("Frame rate", listOf("30 FPS", "60 FPS", "90 FPS")),
            TuneGroup("Network", listOf("Auto", "Low latency")),
        ),
    )
}
