package com.telroza.station.ad

import android.content.Context
import com.cssky.adadapter.AdManager
import com.telroza.station.ad1.support.LogUtil

/** Starts the ad SDK once with the app id, key and placement ids of [Config]. */
object AdSdkBootstrap {
    private const val TAG = "AdSdkBootstrap"

    /** Does nothing when already started; waits for a later call while the config has no app id. */
    fun start(ctx: Context) {
        if (AdManager.isInitialized()) return
        val appId = Config.getAppId()
        if (appId.isEmpty()) {
            LogUtil.w(TAG, "start skipped: no ad appId yet")
            return
        }
        val placements = mapOf(
            "banner" to Config.getBannerAdId(),
            "interstitial" to Config.getInsertAdId(),
            "feed" to Config.getFeedPlacementID(),
            "reward" to Config.getRewardPlacementID(),
            "splash" to Config.getSplashAdId()
        )
        AdManager.init(ctx.applicationContext, appId, Config.getAppKey(), placements)
        LogUtil.i(TAG, "ad SDK started, appId=$appId initialized=${AdManager.isInitialized()}")
    }
}
