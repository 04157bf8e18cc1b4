/*
 * Reports each stage of a rewarded-video ad through one AdReportSession and decides at close
 * whether the viewer earned the reward. The caller must call onAdRequest before the ad loads,
 * because it resets the reward flag and captures the host Activity that close-time settlement
 * uses. onReward only records that a valid reward arrived. onAdClose reads that flag inside
 * RewardSettleGate.awaitSettle and reports either a close with rewardCallback or a skip with a
 * toast. The interstitial timer is paused on request and restarted on load error or close when
 * App.canStartIntersTimer allows it.
 */
package com.telroza.station.ad1.adaction

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdBehavior
import com.telroza.station.ad1.AdIdGenerator
import com.telroza.station.ad1.App
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.IntersTimer
import com.telroza.station.ad1.support.AdReportSession
import com.telroza.station.ad1.support.AdType
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.RewardSettleGate
import com.telroza.station.ad1.support.mainHandler
import com.telroza.station.common.ToastUtil

/**
 * 激励视频广告回调代理：上报各阶段行为，并在广告关闭时结算奖励
 */
open class RewardAdStateDelegate(
    triggerPoint: String,
    groupId: String = AdIdGenerator.generateIdForAdGroupId(),
    isPreAd: Boolean = false,
    lookAdNum: Int = -1,
    private val loadingDialog: Dialog?,
    private val hostActivity: Activity?=null,
    private val rewardCallback: (Boolean) -> Unit = {}
) : RewardAdListener {
    private val TAG = "RewardAdStateDelegate"
    // Every report from this delegate shares this session, so all stages carry the same trigger
    // point, group id, pre-ad flag and view count.
    private val session = AdReportSession(triggerPoint, AdType.REWARDED, Config.getRewardPlacementID(), groupId, isPreAd, lookAdNum)
    private var settleHost: Activity? = null // 激励结算所用宿主（见 onAdClose）

    // This is not an SDK callback, so the caller must invoke it before each load. A reused
    // delegate would otherwise keep the previous view's reward flag and host.
    fun onAdRequest() {
        // 播广告期间暂停插屏计时
        IntersTimer.cancel()

        // 显式传入的宿主优先；缺省回退到当前栈顶 Activity
        settleHost = hostActivity ?: App.currentActivity
        loadingDialog?.show()

        // 重置状态：本次观看奖励是否已到达
        isRewardArrived = false

        // No eCPM data exists before loading, so the request is reported with the session's empty
        // info.
        val adEcpmInfo = session.emptyInfo()
        LogUtil.d(TAG, "onAdRequest -> adEcpmInfo: $adEcpmInfo")
        session.report(AdBehavior.AD_REQUEST, adEcpmInfo)
    }

    override fun onAdLoadError(errorCode: Int, errorMsg: String) {
        LogUtil.e(
            TAG,
            "【激励视频】加载失败 errorCode=$errorCode, errorMsg=$errorMsg → 已关闭加载弹窗并提示「广告获取失败，请稍后重试！」，本次观看进度不推进"
        )
        // The failure is reported without eCPM info, and rewardCallback is never invoked on this
        // path.
        session.report(AdBehavior.AD_LOAD_FAIL)
        loadingDialog?.dismiss()
        ToastUtil.showMessage("广告获取失败，请稍后重试！")
        if (App.canStartIntersTimer) {
            IntersTimer.start()
        }
    }

    override fun onAdShow(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // If normalize returns null, the method returns before the loading dialog is dismissed and
        // before anything is reported.
        val adEcpmInfo = session.normalize(adEcpmInfo) ?: return
        LogUtil.d(TAG, "onAdShow -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        loadingDialog?.dismiss()

        // The show report is posted 100 ms later on mainHandler rather than sent inline.
        mainHandler.postDelayed({
            session.report(AdBehavior.AD_SHOW, adEcpmInfo)
        }, 100)
    }

    override fun onAdClick(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        val adEcpmInfo = session.normalize(adEcpmInfo) ?: return
        LogUtil.d(TAG, "onAdClick -> adEcpmInfo: $adEcpmInfo ")
        session.report(AdBehavior.AD_CLICK, adEcpmInfo)
    }

    override fun onSkippedVideo(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        LogUtil.d(TAG, "onSkippedVideo -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        loadingDialog?.dismiss()
    }

    // This flag is reset only in onAdRequest and set only in onReward. An invalid reward leaves it
    // unchanged rather than clearing it.
    private var isRewardArrived = false

    override fun onReward(adEcpmInfo: AdEcpmInfo?, transId: String?,isRewardValid: Boolean, rewardType: Int, extraInfo: Bundle?) {
        LogUtil.d(TAG, "onReward -> adEcpmInfo: $adEcpmInfo, transId: $transId, " +
                "isRewardValid: $isRewardValid, rewardType: $rewardType, extraInfo: $extraInfo")
        // 标记：奖励已到达
        if(isRewardValid) {
            isRewardArrived = true
        }
    }

    override fun onVideoError(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        LogUtil.d(TAG, "onVideoError -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        loadingDialog?.dismiss()
    }

    override fun onVideoComplete(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        LogUtil.d(TAG, "onVideoComplete -> adEcpmInfo: $adEcpmInfo, transId: $transId")
        // 视频播放完成，广告正常展示完毕
    }

    override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
        // 广告关闭后恢复插屏计时
        if (App.canStartIntersTimer) {
            // The timer restarts before the normalize check, so it resumes even when this close is
            // not reported.
            IntersTimer.start()
        }
        val adEcpmInfo = session.normalize(adEcpmInfo) ?: return
        LogUtil.d(TAG, "onAdClose ->isRewardArrived: $isRewardArrived, adEcpmInfo: $adEcpmInfo, transId: $transId, ")

        loadingDialog?.dismiss()

        // 判定+上报+回调 整体等一次结算
        RewardSettleGate.awaitSettle(settleHost) {
            if (isRewardArrived) {
                // 正常观看完成：奖励已到达
                session.report(AdBehavior.AD_CLOSE, adEcpmInfo, rewardCallback)
            } else {
                // 奖励未到达：提前关闭/跳过，不派发，不推进
                session.report(AdBehavior.AD_SKIP, adEcpmInfo)
                // The skip branch never calls rewardCallback, so the caller hears about a result
                // only when the reward arrived.
                ToastUtil.showMessage("广告未完整观看")
            }
        }
    }
}
