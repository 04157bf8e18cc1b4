package com.telroza.station.ad1.support

import android.app.Activity
import android.os.SystemClock
import android.view.ViewGroup
import androidx.core.view.children
import com.cssky.adadapter.AdManager
import com.telroza.station.ad1.App

/**
 * Runs a reward settlement once the host is back in front: it is [App.currentActivity] and no ad
 * overlay (the SDK's [AdManager.AD_TAG] view on android.R.id.content) is left; or once the
 * timeout passes.
 */
object RewardSettleGate {
    private const val DEFAULT_TIMEOUT_MS = 5_000L
    private const val POLL_MS = 100L

    /** Each call runs [block] exactly once; a missing or dead host settles at once. */
    fun awaitSettle(host: Activity?, timeoutMs: Long = DEFAULT_TIMEOUT_MS, block: () -> Unit) {
        val deadline = SystemClock.uptimeMillis() + timeoutMs
        val check = object : Runnable {
            override fun run() {
                if (host == null || host.isFinishing || host.isDestroyed || isInFront(host) ||
                    SystemClock.uptimeMillis() >= deadline
                ) {
                    block()
                } else {
                    mainHandler.postDelayed(this, POLL_MS)
                }
            }
        }
        check.run()
    }

    private fun isInFront(host: Activity): Boolean = App.currentActivity === host &&
        host.findViewById<ViewGroup>(android.R.id.content)?.children?.none { it.tag == AdManager.AD_TAG } != false
}
