package com.telroza.station.data

/**
 * Reads a game's tune script from the backend, e.g.
 * `{"groups":[{"title":"Graphics","options":["Low","Medium","High"]}]}`, with the lenient [Reader].
 * Groups without options are dropped; null when no group is left.
 */
object GameScriptParser {
    fun parse(script: String?, gameName: String): TunePanel? {
        if (script.isNullOrBlank()) return null
        val groups = ((Reader(script).readValue() as? Map<*, *>)?.get("groups") as? List<*>).orEmpty()
            .mapNotNull { g ->
                val m = g as? Map<*, *> ?: return@mapNotNull null
                val options = (m["options"] as? List<*>).orEmpty()
                    .mapNotNull { (it as? String)?.takeIf(String::isNotBlank) }
                if (options.isEmpty()) null else TuneGroup((m["title"] as? String).orEmpty(), options)
            }
        return if (groups.isEmpty()) null else TunePanel(gameName, groups)
    }
}
