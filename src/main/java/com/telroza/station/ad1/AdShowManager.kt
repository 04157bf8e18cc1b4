/*
 * Checks ad requests and passes them on to the AdManager SDK facade. Each show method first checks
 * that the activity is usable and that App.isNoRisk is true, then applies any per-format
 * conditions. Only after all checks pass does it call delegate.onAdRequest and then AdManager, so
 * a rejected call reports nothing to the delegate. Exceptions from the SDK are caught and logged,
 * never rethrown. The preload methods use the same catch-and-log pattern with no checks.
 */
package com.telroza.station.ad1

import android.app.Activity
import android.view.ViewGroup
import com.cssky.adadapter.AdManager
import com.telroza.station.ad1.adaction.BannerAdStateDelegate
import com.telroza.station.ad1.adaction.IntersAdStateDelegate
import com.telroza.station.ad1.adaction.NativeAdStateDelegate
import com.telroza.station.ad1.adaction.RewardAdStateDelegate
import com.telroza.station.ad1.adaction.SplashAdStateDelegate
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.LogUtil

object AdShowManager {

    private const val TAG = "AdShowManager"

    /**
     * Preloads a reward ad without passing a delegate. Any SDK exception is logged and swallowed,
     * so the caller never learns that loading failed.
     */
    fun preRewardAd(activity: Activity) {
        LogUtil.i(TAG, "【激励视频】预加载 onAdRequest（无回调，加载失败只看 SDK 日志）")
        try {
            AdManager.loadRewardAd(activity)
        } catch (e: Exception) {
            LogUtil.e(TAG, "preRewardAd -> error: ${e.message}")
        }
    }

    fun preIntersAd(activity: Activity) {
        LogUtil.d(TAG, "preIntersAd -> ")

        try {
            AdManager.loadInterstitialAd(activity)
        } catch (e: Exception) {
            LogUtil.e(TAG, "preIntersAd -> error: ${e.message}")
        }
    }

    /**
     * Returns false for a null activity or one that is finishing or destroyed. The show methods
     * only use activity!! after this returns true.
     */
    fun checkActivityValid(activity: Activity?): Boolean {
        val isValid = activity != null &&
                !activity.isFinishing &&
                !activity.isDestroyed

        if (!isValid) {
            LogUtil.d(TAG, "checkActivityValid -> activity is null/finishing/destroyed")
        }
        return isValid
    }

    fun showBannerAd(
        activity: Activity?,
        container: ViewGroup,
        delegate: BannerAdStateDelegate,
        isVip: Boolean
    ) {
        if (!checkActivityValid(activity)) return
        if (!App.isNoRisk) return
        // AdManager.isShowBanner decides banner visibility for the given VIP state. A false result
        // skips both onAdRequest and the SDK call.
        if (!AppDataManager.isShowBanner(isVip)) return

        // onAdRequest fires before the SDK call, so the delegate sees the request even if
        // AdManager then throws.
        delegate.onAdRequest()
        try {
            AdManager.showBannerAd(activity!!, container, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showBannerAd -> error: ${e.message}")
        }
    }

    fun showRewardAd(
        activity: Activity?,
        delegate: RewardAdStateDelegate,
        isVip: Boolean
    ) {
        if (!checkActivityValid(activity)) return
        if (!App.isNoRisk) return

        LogUtil.d(TAG, "showRewardAd ->>> ")

        delegate.onAdRequest()
        try {
            AdManager.showRewardAd(activity!!, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showRewardAd -> error: ${e.message}")
        }
    }

    fun showIntersAd(
        activity: Activity?,
        delegate: IntersAdStateDelegate,
        isVip: Boolean
    ) {
        // 仅当后台配置明确关闭广告时不展示
        val isAdShow = AppDataManager.systemInfoData?.ad?.adBool != false
        if (!checkActivityValid(activity)) return
        if (!isAdShow) return
        // VIP users get no interstitial from this path, whatever the config says.
        if (isVip) return
        if (!App.isNoRisk) return

        LogUtil.d(TAG, "showIntersAd ->>>")

        delegate.onAdRequest()
        try {
            AdManager.showInterstitialAd(activity!!, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showIntersAd -> error: ${e.message}")
        }
    }

    fun showSplashAd(
        activity: Activity?,
        container: ViewGroup,
        delegate: SplashAdStateDelegate
    ) {
        if (!checkActivityValid(activity)) return
        if (!App.isNoRisk) return

        LogUtil.d(TAG, "showSplashAd ->>>  height: ${container.height}")

        delegate.onAdRequest()
        try {
            // The container's current height is passed as the splash size. If the container has
            // not been laid out yet, that height is 0.
            AdManager.showSplashAd(activity!!, container, container.height, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showSplashAd -> error: ${e.message}")
        }
    }

    fun showNativeAd(
        activity: Activity?,
        container: ViewGroup,
        delegate: NativeAdStateDelegate,
        isVip: Boolean
    ) {
        if (!checkActivityValid(activity)) return
        if (!App.isNoRisk) return
        // The AppDataManager.isShowNative check decides by VIP state, and the native ad is shown
        // through AdManager.showFeedAd.
        if (!AppDataManager.isShowNative(isVip)) return

        delegate.onAdRequest()
        try {
            AdManager.showFeedAd(activity!!, container, delegate)
        } catch (e: Exception) {
            LogUtil.e(TAG, "showNativeAd -> error: ${e.message}")
        }
    }
}
