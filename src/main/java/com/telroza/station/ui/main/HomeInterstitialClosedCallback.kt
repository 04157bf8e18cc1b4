/*
 * Writes only a debug log line when the home interstitial closes.
 */
package com.telroza.station.ui.main

import android.util.Log

internal object HomeInterstitialClosedCallback : () -> Unit {
    override fun invoke() {
        Log.d("MainActivity", "首页插屏广告已关闭")
    }
}
