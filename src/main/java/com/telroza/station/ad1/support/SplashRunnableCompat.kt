package com.telroza.station.ad1.support

import com.cssky.splash.fragment.SplashFragment

/** Fills the pre-ad fragment's pending runnable (the cooldown refresh its removeCallback drops). */
object SplashRunnableCompat {
    /** True when the loaded pre-ad module has the runnable slot [install] fills. */
    fun isUsable(): Boolean =
        runCatching { SplashFragment::class.java.getMethod("setRunnable", Runnable::class.java) }.isSuccess

    /** After each tap's cooldown the fragment refreshes its count and button. */
    fun install(fragment: SplashFragment) {
        fragment.runnable = Runnable { fragment.updata() }
    }
}
