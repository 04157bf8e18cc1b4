/*
 * Holds process-wide ad state in one singleton. attach stores the Application, and every
 * context-based getter (applicationContext, packageName, channel, subChannelId) goes through
 * requireApplication, so each of them throws until attach has run. initADSDK starts AdSdkBootstrap
 * with the stored context and invokes its callback in both branches, even when attach was skipped.
 * Channel values read SharedPreferences first and fall back to string resources. The current
 * Activity is set by notifyActivityResumed and read by other ad code such as IntersTimer.
 */
package com.telroza.station.ad1

import android.app.Activity
import android.app.Application
import android.content.Context

import com.telroza.station.R
import com.telroza.station.ad.AdSdkBootstrap
import com.telroza.station.ad1.support.AdsViewModel
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.SpUtil

/**
 * 能拿到 Application 后初始化 SDK 等。
 * 在 `GameAssistApplication.onCreate` 中调用 [attach]。
 */
object App {
    private const val TAG = "AdApp"

    @Volatile
    private var application: Application? = null

    @Volatile
    var currentActivity: Activity? = null
        private set

    /** 定时插屏等：是否允许启动插屏计时 */
    @Volatile
    var canStartIntersTimer: Boolean = false

    @Volatile
    var memberStatus: Int = 0

    @Volatile
    var adId: Int = 0

    private val viewModelHolder: AdsViewModel by lazy { AdsViewModel() }

    fun attach(application: Application) {
        this.application = application
    }

    val isAttached: Boolean get() = application != null

    val applicationContext: Context
        get() = requireApplication().applicationContext

    val packageName: String
        get() = requireApplication().packageName

    /**
     * 渠道号：优先从 [SpUtil] 读取，未持久化时回退到 `R.string.channel`。
     *
     * 如需动态覆盖，调用方可向 SharedPreferences 写入 `KEY_CHANNEL`。
     */
    val channel: String
        get() = run {
            val ctx = applicationContext
            // An empty stored value counts as missing, so writing an empty string under
            // KEY_CHANNEL leaves the resource value in effect.
            SpUtil.getString(ctx, "KEY_CHANNEL", null)?.takeIf { it.isNotEmpty() }
                ?: ctx.getString(R.string.channel)
        }

    /**
     * 子渠道号：优先从 [SpUtil] 读取，未持久化时回退到 `R.string.sub_channel_id`。
     */
    val subChannelId: String
        get() = run {
            val ctx = applicationContext
            SpUtil.getString(ctx, "KEY_SUB_CHANNEL_ID", null)?.takeIf { it.isNotEmpty() }
                ?: ctx.getString(R.string.sub_channel_id)
        }

    val isNoRisk: Boolean get() = true

    val adsViewModel: AdsViewModel get() = viewModelHolder

    val instance: App get() = this

    /** 记录当前前台 Activity */
    fun notifyActivityResumed(activity: Activity?) {
        currentActivity = activity
    }

    fun initADSDK(callback: () -> Unit) {
        LogUtil.d(TAG, "initADSDK ->")
        val ctx = application?.applicationContext
        // Without attach there is no context, so the SDK is not started, but the callback still
        // runs so that the caller's flow continues.
        if (ctx == null) {
            LogUtil.e(TAG, "initADSDK 失败：App 尚未 attach（检查 GameAssistApplication.onCreate）")
            callback.invoke()
            return
        }
        AdSdkBootstrap.start(ctx)
        callback.invoke()
    }

    /**
     * error() throws IllegalStateException with this message when attach has not run yet.
     */
    private fun requireApplication(): Application =
        application ?: error(
            "ad1.App 尚未 attach，请确认 GameAssistApplication.onCreate() 调用了 App.attach(this)"
        )
}
