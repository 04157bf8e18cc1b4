/*
 * One page of tool games; each record has an id, name, icon and URL, and total may be absent.
 */
package com.telroza.station.data.model.remote.tool

data class ToolGamePageData(
    val records: List<ToolGame>? = null,
    val total: Int? = null,
) {
    data class ToolGame(
        val id: Long = 0L,
        val gameName: String? = null,
        val gameIcon: String? = null,
        val gameUrl: String? = null,
    )
}
