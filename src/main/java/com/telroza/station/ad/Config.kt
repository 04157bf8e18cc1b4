package com.telroza.station.ad

import com.telroza.station.model.AD

/** The server's ad config (sys.ad), kept in memory; every getter gives "" until it is set. */
object Config {
    @Volatile
    private var ad: AD? = null

    fun setAdConfig(ad: AD) {
        this.ad = ad
    }

    fun getAppId(): String = ad?.appId.orEmpty()
    fun getAppKey(): String = ad?.appKey.orEmpty()
    fun getInsertAdId(): String = ad?.insertAdId.orEmpty()
    fun getRewardPlacementID(): String = ad?.rewardPlacementId.orEmpty()
    fun getFeedPlacementID(): String = ad?.feedPlacementId.orEmpty()
    fun getSplashAdId(): String = ad?.splashAdId.orEmpty()
    fun getBannerAdId(): String = ad?.bannerAdId.orEmpty()
    fun getCsjSplashAdId(): String = ad?.csjSplashAdId.orEmpty()

    /** On unless the server switched ads off (adBool false) or gave no placement for [type]. */
    fun isAdEnabled(type: AdType): Boolean =
        ad?.adBool != false && when (type) { AdType.REWARD -> getRewardPlacementID() }.isNotEmpty()

    enum class AdType { REWARD }
}
