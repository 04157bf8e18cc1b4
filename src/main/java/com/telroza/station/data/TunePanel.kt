package com.telroza.station.data

/** The options panel of dialog 8: a game's groups of options, one choice per group. */
data class TunePanel(val gameName: String, val groups: List<TuneGroup>)

data class TuneGroup(val title: String, val options: List<String>)
