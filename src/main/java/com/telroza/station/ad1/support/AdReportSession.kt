package com.telroza.station.ad1.support

import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdBehavior
import com.telroza.station.ad1.App

/** One ad attempt: every report carries the same trigger point, group id, pre-ad flag and count. */
class AdReportSession(
    val triggerPoint: String,
    val adType: AdType,
    val adPlanId: String,
    val adGroupId: String,
    val isPreAd: Boolean,
    val lookAdNum: Int
) {
    /** Info for stages before the SDK has any (request, load failure). */
    fun emptyInfo(): AdEcpmInfo =
        AdEcpmInfo(adType = adType.code.toString(), placementId = adPlanId)

    /** Null when the SDK gave no info; else the info with a missing ad type or placement filled. */
    fun normalize(info: AdEcpmInfo?): AdEcpmInfo? = info?.copy(
        adType = info.adType?.takeIf { it.toIntOrNull() != null } ?: adType.code.toString(),
        placementId = info.placementId?.takeIf { it.isNotEmpty() } ?: adPlanId
    )

    fun report(
        behavior: AdBehavior,
        info: AdEcpmInfo = emptyInfo(),
        callback: ((Boolean) -> Unit)? = null
    ) {
        App.adsViewModel.syncAdRecord(
            info, adGroupId, behavior.type, lookAdNum, isPreAd, triggerPoint, callback
        )
    }
}
