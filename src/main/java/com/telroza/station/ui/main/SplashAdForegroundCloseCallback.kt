/*
 * Close handler for a splash ad shown on return to the foreground. It removes the ad container
 * from the content root.
 */
package com.telroza.station.ui.main

import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout

internal class SplashAdForegroundCloseCallback(
    private val contentRoot: ViewGroup,
    private val container: FrameLayout,
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        Log.d("MainActivity", "前后台切换开屏广告已关闭")
        contentRoot.removeView(container)
        // Clears the activity's reference to the container that was just removed.
        activity.splashAdContainer = null
    }
}
