/*
 * Reports feed ad events and adds a load timeout. onAdRequest reports a request and schedules a
 * runnable on mainHandler that reports AD_LOAD_FAIL if onAdShow has not arrived within
 * LOAD_TIMEOUT_MS. For example, a request at 0 s followed by a show at 5 s removes the runnable,
 * so no failure is reported. With no show by 15 s, one AD_LOAD_FAIL is sent. onAdShow sets the
 * flag and removes the runnable before normalizing, so even a show whose info is dropped stops the
 * timeout. Click and close go straight to the session.
 */
package com.telroza.station.ad1.adaction

import com.cssky.adadapter.listener.FeedAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdBehavior
import com.telroza.station.ad1.AdIdGenerator
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.support.AdReportSession
import com.telroza.station.ad1.support.AdType
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.mainHandler

open class NativeAdStateDelegate(
    triggerPoint: String,
    groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    isPreAd: Boolean = false,
    lookAdNum: Int = -1
) : FeedAdListener {

    private val TAG = "NativeAdStateDelegate"
    private val session = AdReportSession(
        triggerPoint = triggerPoint,
        adType = AdType.FEED,
        adPlanId = Config.getFeedPlacementID(),
        adGroupId = groupId,
        isPreAd = isPreAd,
        lookAdNum = lookAdNum
    )
    private val LOAD_TIMEOUT_MS = 15000L
    /**
     * Only the latest request's timeout is tracked; it is replaced on each onAdRequest.
     */
    private var loadTimeoutRunnable: Runnable? = null
    private var adShowArrived = false

    fun onAdRequest() {
        val emptyInfo = session.emptyInfo()
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $emptyInfo")
        session.report(AdBehavior.AD_REQUEST, emptyInfo)
        adShowArrived = false
        // Drops any earlier pending timeout, so two requests on one delegate yield at most one
        // failure report for the latest.
        loadTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        // 超时仍未收到 onAdShow 时按加载失败上报
        loadTimeoutRunnable = Runnable {
            if (!adShowArrived) {
                LogUtil.w(TAG, "onLoadFail -> 加载超时（$LOAD_TIMEOUT_MS" + "ms 未收到 onAdShow）")
                // Sent without ecpm info, since no ad data exists when the show never arrived.
                session.report(AdBehavior.AD_LOAD_FAIL)
            }
        }
        mainHandler.postDelayed(loadTimeoutRunnable!!, LOAD_TIMEOUT_MS)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        session.report(AdBehavior.AD_CLICK, adEcpmInfo)
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // Set and unscheduled before normalize, so the timeout is cancelled even when this show's
        // info is dropped.
        adShowArrived = true
        loadTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        mainHandler.postDelayed({
            session.report(AdBehavior.AD_SHOW, adEcpmInfo)
        }, 100)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onClose -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        session.report(AdBehavior.AD_CLOSE, adEcpmInfo)
    }

}
