/*
 * A game shown in the news list; icon and url may be missing.
 */
package com.telroza.station.model

data class NewsGameItem(
    val id: String,
    val gameName: String,
    val gameIcon: String? = null,
    val gameUrl: String? = null,
)
