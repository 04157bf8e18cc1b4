/*
 * Turns banner ad events into reports through one AdReportSession. The session is built with the
 * banner placement ID from Config, the trigger point, the group ID and the pre-ad and look-count
 * values. onAdRequest is not a listener callback, so the loading code must call it, and it reports
 * an empty info. Each SDK callback first passes its info through session.normalize and drops the
 * event when that gives null. Show reports are posted 100 ms later on mainHandler, while click and
 * close reports go out at once.
 */
package com.telroza.station.ad1.adaction

import com.cssky.adadapter.listener.BannerAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdBehavior
import com.telroza.station.ad1.AdIdGenerator
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.support.AdReportSession
import com.telroza.station.ad1.support.AdType
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.mainHandler

/**
 * groupId defaults to a freshly generated ID for each delegate, so separate instances get separate
 * groups unless the caller passes one in.
 */
open class BannerAdStateDelegate(
    triggerPoint: String,
    groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    isPreAd: Boolean = false,
    lookAdNum: Int = -1
) : BannerAdListener {

    private val TAG = "BannerAdStateDelegate"
    /**
     * Built at construction, so the banner ID is read from Config once; later config changes do
     * not reach this delegate.
     */
    private val session = AdReportSession(
        triggerPoint = triggerPoint,
        adType = AdType.BANNER,
        adPlanId = Config.getBannerAdId(),
        adGroupId = groupId,
        isPreAd = isPreAd,
        lookAdNum = lookAdNum
    )

    // 这里记录广告请求的数据
    fun onAdRequest() {
        val emptyInfo = session.emptyInfo()
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $emptyInfo")
        session.report(AdBehavior.AD_REQUEST, emptyInfo)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        session.report(AdBehavior.AD_CLICK, adEcpmInfo)
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // Because of the 100 ms delay, a click that arrives within that time is reported before
        // the show.
        mainHandler.postDelayed({
            session.report(AdBehavior.AD_SHOW, adEcpmInfo)
        }, 100)
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val ecpmInfo = session.normalize(adEcpmInfo)
            ?: return
        LogUtil.d(TAG, "onAdClose -> adEcpmInfo: $ecpmInfo, transId: $transId")
        session.report(AdBehavior.AD_CLOSE, ecpmInfo)
    }
}
