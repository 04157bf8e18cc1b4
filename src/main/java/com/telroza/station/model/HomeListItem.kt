package com.telroza.station.model

/** Rows of the home list; the load-more footer is the adapter's own last row. */
sealed class HomeListItem {
    /** The launch banner on top: a tap starts the launch flow. */
    object Banner : HomeListItem()

    /** A game from the backend; [script] is its tune script, null when it has none. */
    data class AppEntry(val name: String, val iconUrl: String?, val script: String?) : HomeListItem()

    /** The ad information row (home/index's adInfo) bound by widget/BottomAdBinder; a null field shows as "--". */
    data class AdInfo(
        val title: String,
        val subtitle: String?,
        val appName: String?,
        val appVersion: String? = null,
        val appSize: String? = null,
        val developer: String? = null,
    ) : HomeListItem()
}
