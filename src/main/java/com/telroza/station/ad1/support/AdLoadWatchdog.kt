package com.telroza.station.ad1.support

/** Calls [onTimeout] once when [timeoutMs] passes after [start] without a [cancel]. */
class AdLoadWatchdog(private val timeoutMs: Long, private val onTimeout: () -> Unit) {
    private val fire = Runnable { onTimeout() }

    fun start() {
        mainHandler.removeCallbacks(fire)
        mainHandler.postDelayed(fire, timeoutMs)
    }

    fun cancel() {
        mainHandler.removeCallbacks(fire)
    }
}
