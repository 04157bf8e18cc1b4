/*
 * Runs one 60-second countdown. When it finishes, it asks AdShowManager to show an interstitial on
 * App.currentActivity if at least one target key is registered as visible. Otherwise it sets
 * pendingShow, so the next onTargetVisible shows the ad at once instead of starting a new
 * countdown. The delegate passed with the ad has startTimer = true, so closing that ad starts the
 * next cycle, while IntersAdStateDelegate.onAdShow cancels the countdown.
 */
package com.telroza.station.ad1

import android.os.CountDownTimer

import com.telroza.station.ad1.adaction.IntersAdStateDelegate
import com.telroza.station.ad1.support.LogUtil

/**
 * 插屏定时器：60s 倒计时结束时，若有可见的目标页则拉起一次插屏，
 * 否则记下待展示，等目标页可见时再展示。
 */
object IntersTimer {
    private const val TAG = "IntersTimer"
    private const val INTERVAL = 60 * 1000L
    const val TARGET_CLASS = "class"
    const val TARGET_MINE = "mine"
    private var countDownTimer: CountDownTimer? = null
    private var pendingShow = false
    /**
     * A set, so registering the same key twice needs only one onTargetHidden to remove it.
     */
    private val activeTargets: MutableSet<String> = LinkedHashSet()

    fun onTargetVisible(targetKey: String) {
        activeTargets.add(targetKey)
        // A deferred show is consumed here; the countdown is not restarted until the shown ad
        // closes.
        if (pendingShow) {
            pendingShow = false
            tryShowAd()
        } else {
            start()
        }
    }

    fun onTargetHidden(targetKey: String) {
        activeTargets.remove(targetKey)
    }

    fun start() {
        // Only one countdown runs at a time, so repeated calls while it runs do not reset the
        // remaining time.
        if (countDownTimer != null) return
        countDownTimer = object : CountDownTimer(INTERVAL, 1000) {
            override fun onFinish() {
                LogUtil.d(TAG, "onFinish")
                if (activeTargets.isNotEmpty()) {
                    tryShowAd()
                } else {
                    pendingShow = true
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                LogUtil.d(TAG, "onTick: $millisUntilFinished")
            }
        }
        countDownTimer?.start()
        LogUtil.d(TAG, "timer start>>>")
    }

    fun cancel() {
        LogUtil.d(TAG, "timer cancel>>>")
        // Clearing pendingShow means a show deferred by an earlier countdown is dropped, not kept.
        pendingShow = false
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun tryShowAd() {
        AdShowManager.showIntersAd(
            App.currentActivity,
            object : IntersAdStateDelegate(AdTrigger.TIMER_INTERS.value, startTimer = true) {
            },
            false
        )
    }
}
