package com.telroza.station.model

/** Pre-ad page content (config `advertisement`). Image lists hold image URLs. */
data class AdData(
    var numberOfAds: Int? = null,
    var statusType: String? = null,
    var openScreenImage: String? = null,
    var titleOfAds: String? = null,
    var imageJson: List<String>? = null,
    var progressImageJson: List<String>? = null,
    var imageAdCountJson: List<String>? = null,
    var isMinor: String? = null,
    var buttonCooldown: Long? = null,
    var floatingTrafficDownloadUrl: String? = null,
    var floatingTrafficIcon: String? = null,
    var adultPromptText: String? = null,
)
