// Stand-in for the splash SDK's splash ad view contract, which its templates implement.
package com.zj.ada.ys.biz.loader.view

import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

interface SplashAdView {
    fun getView(): View
    fun getAdImageView(): ImageView
    fun getSkipView(): View
    fun getAdContentView(): ViewGroup
    fun getVideoView(): TextureView
    fun getVolumeSwitchView(): ImageView

    /** Lays out the ad; [countDown] is in ms (0: no countdown). */
    fun showAd(
        isPreloaded: Boolean, hasImageContent: Boolean, hasVideoContent: Boolean,
        width: Int, height: Int, countDown: Int, contentShowFlag: Int, clickAreaLimitFlag: Int,
        adLabel: String?, forceShowLogo: Boolean
    )

    fun showError()
    fun stopTick()
    fun release()
}
