package com.telroza.station.data.model.remote.ad

/** AD/syncAdRecord body; [id] is the ad group id. */
data class SyncAdRecordRequest(
    val adUniqueId: String,
    val adBehavior: Int,
    val adType: Int,
    val networkId: String?,
    val ecpm: Double,
    val placementId: String?,
    val triggerPoint: String?,
    val requestId: String?,
    val id: String?,
    val isPreAd: Boolean,
    val adCount: Int,
    val isRequestedLoadAd: Int,
)
