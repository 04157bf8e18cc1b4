/*
 * Wraps AdShowManager for the app's screens. Each show method builds a reporting delegate for its
 * trigger point and overrides the close or failure callbacks to run the caller's lambdas. It also
 * passes the member flag to the manager. The reward and splash calls guard their callbacks with a
 * local flag, so each request answers once. preloadAds requests only reward and interstitial ads.
 */
package com.telroza.station.ad

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdShowManager
import com.telroza.station.ad1.App
import com.telroza.station.ad1.adaction.IntersAdStateDelegate
import com.telroza.station.ad1.adaction.NativeAdStateDelegate
import com.telroza.station.ad1.adaction.RewardAdStateDelegate
import com.telroza.station.ad1.adaction.SplashAdStateDelegate
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.RewardSettleGate
import com.telroza.station.ui.dialog.LoadingDialog

/** The app's ad entry points, on [AdShowManager] and the reporting delegates. */
object AdHelper {
    private const val TAG = "AdHelper"

    /**
     * Read again on every call, so a change of membership applies to the next ad.
     */
    private val isVip: Boolean get() = App.memberStatus != 0

    fun preloadAds(activity: Activity) {
        AdShowManager.preRewardAd(activity)
        AdShowManager.preIntersAd(activity)
    }

    /**
     * Only close is forwarded, so a feed that fails to load never calls onAdClosed.
     */
    fun showFeedAd(
        activity: Activity,
        container: ViewGroup,
        trigger: String,
        onAdClosed: (() -> Unit)? = null
    ) {
        AdShowManager.showNativeAd(activity, container, object : NativeAdStateDelegate(trigger) {
            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                super.onAdClose(adEcpmInfo, transId)
                onAdClosed?.invoke()
            }
        }, isVip)
    }

    /**
     * At most one of the callbacks runs: [onSuccess] after a valid reward and the server's yes,
     * [onFailed] on a load error or the server's no, [onAdClosed] on a close without a reward.
     */
    fun showRewardAd(
        activity: Activity,
        triggerPoint: String,
        onSuccess: () -> Unit,
        onFailed: () -> Unit,
        onAdClosed: () -> Unit = onFailed,
        showLoadingBeforeRequest: Boolean = false
    ) {
        // Local to this call, so each request has its own guard, and the first of reward result,
        // load error or plain close wins.
        var done = false
        fun finish(result: () -> Unit) {
            if (!done) { done = true; result() }
        }
        // The loading dialog is created only on request; otherwise the delegate gets null.
        val dialog = if (showLoadingBeforeRequest) LoadingDialog(activity) else null
        val delegate = object : RewardAdStateDelegate(
            triggerPoint,
            loadingDialog = dialog,
            hostActivity = activity,
            rewardCallback = { ok -> finish(if (ok) onSuccess else onFailed) }
        ) {
            private var rewarded = false

            override fun onAdLoadError(errorCode: Int, errorMsg: String) {
                super.onAdLoadError(errorCode, errorMsg)
                finish(onFailed)
            }

            override fun onReward(
                adEcpmInfo: AdEcpmInfo?, transId: String?, isRewardValid: Boolean,
                rewardType: Int, extraInfo: Bundle?
            ) {
                super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                // Only a valid reward sets the flag, so after an invalid one the close is reported
                // through onAdClosed.
                if (isRewardValid) rewarded = true
            }

            override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                // The choice waits for RewardSettleGate. With a valid reward and info, close calls
                // nothing and leaves the answer to rewardCallback.
                super.onAdClose(adEcpmInfo, transId)
                // Without info the delegate settles nothing, so the caller hears a plain close.
                RewardSettleGate.awaitSettle(activity) {
                    if (!rewarded || adEcpmInfo == null) finish(onAdClosed)
                }
            }
        }
        AdShowManager.showRewardAd(activity, delegate, isVip)
    }

    fun showInterstitialAd(
        activity: Activity,
        trigger: String,
        onClosed: () -> Unit = {},
        startTimer: Boolean = false
    ) {
        // Only onAdClose is overridden, so onClosed runs on a close and never on a load failure.
        AdShowManager.showIntersAd(
            activity,
            object : IntersAdStateDelegate(trigger, startTimer = startTimer) {
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    onClosed()
                }
            },
            isVip
        )
    }

    /** [onClose] runs once, on the splash ad's close, load/show failure or load timeout. */
    fun showSplashAd(
        activity: Activity,
        container: ViewGroup,
        height: Int,
        trigger: String,
        onClose: () -> Unit
    ) {
        LogUtil.d(TAG, "showSplashAd trigger=$trigger height=$height")
        AdShowManager.showSplashAd(activity, container, object : SplashAdStateDelegate(trigger) {
            // Guards against a failure followed by a close calling onClose twice.
            private var closed = false
            private fun close() {
                if (!closed) { closed = true; onClose() }
            }

            override fun onLoadFail(errMsg: String) {
                super.onLoadFail(errMsg)
                close()
            }

            override fun onShowFail(errMsg: String) {
                super.onShowFail(errMsg)
                close()
            }

            override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {
                super.onAdClose(closeType, adEcpmInfo)
                close()
            }
        })
    }

    fun releaseAdContainer(container: ViewGroup?) {
        // A null container is ignored; otherwise every child is removed, ad views included.
        container?.removeAllViews()
    }
}
