package com.telroza.station.model

/** The server's ad config (sys.ad): app id/key and placement ids. */
data class AD(
    val id: String? = null,
    val adBool: Boolean? = null,
    val appId: String? = null,
    val appKey: String? = null,
    val insertAdId: String? = null,
    val rewardPlacementId: String? = null,
    val feedPlacementId: String? = null,
    val splashAdId: String? = null,
    val bannerAdId: String? = null,
    val csjSplashAdId: String? = null,
)
