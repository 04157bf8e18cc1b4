/*
 * Reports the stages of a splash ad through one AdReportSession and guards the wait for the SDK
 * with a 6500 ms watchdog. onAdRequest reports the request and starts the watchdog. Load success,
 * show success, click and every terminal callback cancel it. A timeout is routed into onLoadFail.
 * Load failure, show failure and close share the terminalArrived flag, so only the first one is
 * reported, and later ones are ignored.
 */
package com.telroza.station.ad1.adaction

import com.cssky.adadapter.listener.SplashAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdBehavior
import com.telroza.station.ad1.AdIdGenerator
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.support.AdLoadWatchdog
import com.telroza.station.ad1.support.AdReportSession
import com.telroza.station.ad1.support.AdType
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.mainHandler

/**
 * 开屏广告回调代理：上报各阶段行为，并以看门狗兜底加载超时
 */
open class SplashAdStateDelegate(
    triggerPoint: String,
    groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    isPreAd: Boolean = false,
    lookAdNum: Int = -1
) : SplashAdListener {
    private val TAG = "SplashAdStateDelegate"
    private val session = AdReportSession(triggerPoint, AdType.SPLASH, Config.getSplashAdId(), groupId, isPreAd, lookAdNum)

    // 加载/展示超时看门狗：超时未收到回调则按加载失败处理
    private val watchdog = AdLoadWatchdog(LOAD_TIMEOUT_MS) { onWatchdogTimeout() }

    // 防重入：加载失败、展示失败与关闭只允许第一个生效
    private var terminalArrived = false

    /**
     * Reporting comes before watchdog.start, so the 6500 ms countdown begins only after the
     * request is recorded.
     */
    fun onAdRequest() {
        val adEcpmInfo = session.emptyInfo()
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        session.report(AdBehavior.AD_REQUEST, adEcpmInfo)
        watchdog.start()
    }

    private fun onWatchdogTimeout() {
        if (terminalArrived) return
        LogUtil.w(TAG, "onWatchdogTimeout -> 超时未收到任何 SDK 回调，按加载失败上报")
        // Routing the timeout through onLoadFail sets terminalArrived, so a late SDK failure or
        // close that follows a timeout is not reported.
        onLoadFail("timeout")
    }

    /** 加载成功时不改状态，只停看门狗 */
    override fun onLoadSuccess(adEcpmInfo: AdEcpmInfo?) {
        // After a successful load the watchdog no longer runs, so a missing show or close callback
        // after success produces no timeout report.
        watchdog.cancel()
    }

    override fun onLoadFail(errMsg: String) {
        watchdog.cancel()
        if (terminalArrived) return
        terminalArrived = true
        LogUtil.w(TAG, "onLoadFail -> errMsg: $errMsg")
        session.report(AdBehavior.AD_LOAD_FAIL)
    }

    override fun onShowSuccess(adEcpmInfo: AdEcpmInfo?) {
        watchdog.cancel()
        val adEcpmInfo = session.normalize(adEcpmInfo) ?: return
        LogUtil.d(TAG, "showSuccess -> adEcpmInfo: $adEcpmInfo")
        mainHandler.postDelayed({
            session.report(AdBehavior.AD_SHOW, adEcpmInfo)
        }, 100)
    }

    override fun onShowFail(errMsg: String) {
        watchdog.cancel()
        if (terminalArrived) return
        terminalArrived = true
        LogUtil.w(TAG, "onShowFail -> errMsg: $errMsg")
        // A show failure is reported with the same behavior as a load failure.
        session.report(AdBehavior.AD_LOAD_FAIL)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?) {
        watchdog.cancel() // 点击后停止看门狗
        val adEcpmInfo = session.normalize(adEcpmInfo) ?: return
        LogUtil.d(TAG, "clickAd -> adEcpmInfo: $adEcpmInfo")
        // A click does not end the ad, so terminalArrived stays unset and a later close is still
        // reported.
        session.report(AdBehavior.AD_CLICK, adEcpmInfo)
    }

    override fun onAdClose(closeType: Int, adEcpmInfo: AdEcpmInfo?) {
        watchdog.cancel()
        if (terminalArrived) return
        // When normalize returns null, the flag stays unset and no close is reported, so a later
        // failure callback can still be the first terminal event.
        val adEcpmInfo = session.normalize(adEcpmInfo) ?: return
        terminalArrived = true
        LogUtil.d(TAG, "adClose -> adEcpmInfo: $adEcpmInfo")
        session.report(AdBehavior.AD_CLOSE, adEcpmInfo)
    }

    companion object {
        private const val LOAD_TIMEOUT_MS = 6500L
    }
}
