/*
 * Reports interstitial ad events through an AdReportSession and links each ad to IntersTimer.
 * Showing the ad cancels the countdown and dismisses any loading dialog. Closing it starts the
 * countdown again when startTimer is set. Callbacks whose info normalize turns into null return
 * early, which also skips their timer and dialog side effects. onAdRequest must be called by the
 * loading code before the request and reports an empty info. Show is reported 100 ms after the
 * callback, while click, skip and close are reported at once.
 */
package com.telroza.station.ad1.adaction

import android.app.Dialog

import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdBehavior
import com.telroza.station.ad1.AdIdGenerator
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.IntersTimer
import com.telroza.station.ad1.support.AdReportSession
import com.telroza.station.ad1.support.AdType
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.mainHandler

open class IntersAdStateDelegate(
    triggerPoint: String,
    groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    isPreAd: Boolean = false,
    lookAdNum: Int = -1,
    private val loadingDialog: Dialog? = null,
    private val startTimer: Boolean = false,   //是否需要开启计时
) : InterstitialAdListener{

    private val TAG = "IntersAdStateDelegate"
    private val session = AdReportSession(
        triggerPoint = triggerPoint,
        adType = AdType.INTERSTITIAL,
        adPlanId = Config.getInsertAdId(),
        adGroupId = groupId,
        isPreAd = isPreAd,
        lookAdNum = lookAdNum
    )

    fun onAdRequest() {
        val emptyInfo = session.emptyInfo()
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $emptyInfo")
        session.report(AdBehavior.AD_REQUEST, emptyInfo)
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        // Any interstitial shown, timer-driven or not, stops the countdown and clears a deferred
        // timer show.
        IntersTimer.cancel()
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        loadingDialog?.dismiss()
        mainHandler.postDelayed({
            session.report(AdBehavior.AD_SHOW, adEcpmInfo)
        }, 100)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        session.report(AdBehavior.AD_CLICK, adEcpmInfo)
    }

    override fun onSkippedVideo(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onSkippedVideo -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // A skipped video is reported as AD_SKIP and does not end the ad; the close still arrives
        // through onAdClose.
        session.report(AdBehavior.AD_SKIP, adEcpmInfo)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onAdClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        session.report(AdBehavior.AD_CLOSE, adEcpmInfo)
        // Runs after the close report; if a countdown is already running, IntersTimer.start
        // ignores the call.
        if (startTimer) {
            IntersTimer.start()
        }
    }

    //播放一遍
    override fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {

    }
}
