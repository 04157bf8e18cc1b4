/*
 * Writes one Log.i line per check under the AdDiagnostics tag. The checks cover whether the SDK is
 * initialized, the app id and whether an app key exists, the five placement ids, the reward switch
 * and the user's banner and feed switches, and the state of the given activity. Each check shows ✅
 * or ❌, and nothing is changed.
 */
package com.telroza.station.ad

import android.app.Activity
import android.util.Log
import com.cssky.adadapter.AdManager
import com.telroza.station.ad1.AdShowManager
import com.telroza.station.ad1.App
import com.telroza.station.ad1.support.AppDataManager

/** Checks 1–5 of the ad diagnosis (MainActivityDiagnostics logs 6–8). */
object AdDiagnostics {
    private const val TAG = "AdDiagnostics"

    private fun mark(ok: Boolean) = if (ok) "✅" else "❌"

    fun runDiagnostics(activity: Activity) {
        // Any non-zero memberStatus counts as member, and the same flag decides the user's banner
        // and feed switches below.
        val vip = App.memberStatus != 0
        Log.i(TAG, "1. 广告SDK初始化: ${mark(AdManager.isInitialized())}")
        // An empty appId prints as "❌ 空"; the key itself is never logged, only whether it is set.
        Log.i(TAG, "2. 广告应用配置: appId=${Config.getAppId().ifEmpty { "❌ 空" }}, " +
            "appKey ${mark(Config.getAppKey().isNotEmpty())}")
        Log.i(TAG, "3. 广告位: reward=${Config.getRewardPlacementID()}, inters=${Config.getInsertAdId()}, " +
            "feed=${Config.getFeedPlacementID()}, splash=${Config.getSplashAdId()}, banner=${Config.getBannerAdId()}")
        Log.i(TAG, "4. 广告开关: " +
            "激励 ${mark(Config.isAdEnabled(Config.AdType.REWARD))}" +
            ", 用户横幅 ${mark(AppDataManager.isShowBanner(vip))}, 用户信息流 ${mark(AppDataManager.isShowNative(vip))}")
        Log.i(TAG, "5. 运行状态: 页面可用 ${mark(AdShowManager.checkActivityValid(activity))}, " +
            "无风险 ${mark(App.isNoRisk)}, 会员=$vip, 前台页=${App.currentActivity?.javaClass?.simpleName}")
    }
}
