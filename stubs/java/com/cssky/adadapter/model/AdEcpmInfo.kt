// Stand-in for the ad SDK com.cssky.adadapter: the eCPM info each ad callback carries.
package com.cssky.adadapter.model

/** adType is the kind's code as text ("1" banner, "2" interstitial, "3" feed, "4" rewarded, "5" splash); ecpm is a decimal as text. */
data class AdEcpmInfo(
    var adUniqueId: String? = null,
    var adType: String? = null,
    var networkId: String? = null,
    var ecpm: String? = null,
    var placementId: String? = null,
    var requestId: String? = null
)
