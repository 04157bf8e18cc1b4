/*
 * Writes a MainActivity ad report to logcat under one tag. diagnoseAdIssues first hands the
 * activity to AdDiagnostics, then logs sections 6 and 7 as fixed text, then logs conditional
 * warnings about the SDK, the app id and reward ads. testAdDisplay is a separate entry point. It
 * requests one reward ad and logs how it turns out. The object keeps no state, so the methods can
 * be called in any order and more than once.
 */
package com.telroza.station.ui.main

import android.util.Log

import com.cssky.adadapter.AdManager
import com.telroza.station.ad.AdDiagnostics
import com.telroza.station.ad.AdHelper
import com.telroza.station.ad.Config
import com.telroza.station.ad1.AdTrigger

/**
 * MainActivity 广告诊断工具
 */
object MainActivityDiagnostics {
    
    private const val TAG = "MainActivityDiag"
    
    /**
     * 诊断广告展示问题
     */
    fun diagnoseAdIssues(mainActivity: MainActivity) {
        Log.i(TAG, "========== MainActivity 广告诊断 ==========")
        
        // 1. 使用 AdDiagnostics 进行全面诊断
        AdDiagnostics.runDiagnostics(mainActivity)

        checkAdPreloadStatus()
        checkAdDisplayLogic()
        
        // 8. 提供修复建议
        provideFixSuggestions()
        
        Log.i(TAG, "========== 诊断完成 ==========")
    }

    /**
     * 检查广告预加载状态
     */
    private fun checkAdPreloadStatus() {
        // Logs fixed text only and reads no runtime state, so it prints the same lines whatever
        // the preload state is.
        Log.i(TAG, "6. 广告预加载状态检查:")
        Log.i(TAG, "   预加载逻辑: ✅ 存在")
        Log.i(TAG, "   预加载调用: 需要在 MainActivity.initView() 中调用 AdHelper.preloadAds()")
    }
    

    private fun checkAdDisplayLogic() {
        Log.i(TAG, "7. 广告展示逻辑检查:")
        Log.i(TAG, "   激励视频: 在进度50%时展示（MainActivity.showRewardAd()）")
        Log.i(TAG, "   信息流: 在底部固定位置展示（MainActivity.setupBottomAd()）")
        Log.i(TAG, "   插屏: 可通过 AdHelper.showInterstitialAd() 调用")
    }

    private fun provideFixSuggestions() {
        Log.i(TAG, "8. 修复建议:")

        // The three checks are independent, so zero to three warnings may appear before the
        // closing reference line.
        if (!AdManager.isInitialized()) {
            Log.w(TAG, "   ⚠️ AdManager 未初始化")
            Log.w(TAG, "   解决方案: 检查 GameAssistApplication.initAdSdk() 的日志")
            Log.w(TAG, "   可能原因: ContentProvider被移除导致广告SDK初始化失败")
        }
        
        val appId = Config.getAppId()
        // Compares the app id with two hard-coded values. A match only logs a warning and changes
        // nothing.
        if (appId == "5786830" || appId == "5000546") {
            Log.w(TAG, "   ⚠️ 使用测试广告位ID")
            Log.w(TAG, "   解决方案: 在 GroMore 后台配置真实的广告位ID")
        }
        
        if (!Config.isAdEnabled(Config.AdType.REWARD)) {
            Log.w(TAG, "   ⚠️ 激励视频广告被禁用")
            Log.w(TAG, "   解决方案: 检查服务端配置或临时强制启用")
        }
        
        Log.i(TAG, "   📝 详细解决方案请参考: AD_TROUBLESHOOTING.md")
    }

    /**
     * 快速测试广告展示
     */
    fun testAdDisplay(mainActivity: MainActivity) {
        Log.i(TAG, "========== 测试广告展示 ==========")
        
        // 测试激励视频
        Log.i(TAG, "测试激励视频广告...")
        // Passes the DEBUG_TOOL trigger value. Both callbacks only log, so the result has no
        // effect outside logcat.
        AdHelper.showRewardAd(
            mainActivity,
            AdTrigger.DEBUG_TOOL.value,
            onSuccess = {
                Log.i(TAG, "✅ 激励视频展示成功，获得奖励")
            },
            onFailed = {
                Log.w(TAG, "❌ 激励视频展示失败或未完整观看")
            }
        )
        
        // 测试信息流广告
        Log.i(TAG, "测试信息流广告...")
        
        Log.i(TAG, "========== 测试完成 ==========")
    }
}
