/*
 * Forwards setAdConfig and each ad ID and key lookup, unchanged, to com.telroza.station.ad.Config,
 * so callers in this package and callers of that object share one configuration.
 */
package com.telroza.station.ad1

import com.telroza.station.model.AD

/**
 * 入口实现转发给统一的 [com.telroza.station.ad.Config]。
 */
object Config {

    /**
     * Nothing is stored here; the AD goes straight to the delegate object.
     */
    fun setAdConfig(ad: AD) {
        com.telroza.station.ad.Config.setAdConfig(ad)
    }

    fun getAppId(): String = com.telroza.station.ad.Config.getAppId()

    fun getInsertAdId(): String = com.telroza.station.ad.Config.getInsertAdId()

    fun getRewardPlacementID(): String = com.telroza.station.ad.Config.getRewardPlacementID()

    fun getFeedPlacementID(): String = com.telroza.station.ad.Config.getFeedPlacementID()

    fun getSplashAdId(): String = com.telroza.station.ad.Config.getSplashAdId()

    fun getBannerAdId(): String = com.telroza.station.ad.Config.getBannerAdId()

    fun getAppKey(): String = com.telroza.station.ad.Config.getAppKey()

    fun getCsjSplashAdId(): String = com.telroza.station.ad.Config.getCsjSplashAdId()
}
