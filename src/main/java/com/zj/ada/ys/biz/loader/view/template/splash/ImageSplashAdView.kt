/*
 * Builds the splash ad screen from one inflated layout and hands its parts to the caller through
 * the SplashAdView getters. showAd first records whether the ad was preloaded and has image
 * content. It then places the logo block and the skip control in opposite corners, picked by
 * adInfo.skipType, and starts a countdown. Last, it mounts an AdRenderer chosen by adInfo.showType
 * inside the click container. The skip style is read from EzvizAdConfigManager on first use and
 * cached in skipButtonType. stopTick clears that cache and stops the countdown, the detector and
 * the renderer; release stops only the detector and the renderer.
 */
package com.zj.ada.ys.biz.loader.view.template.splash

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zj.ada.AdRenderer
import com.zj.ada.CountDownSubscription
import com.zj.ada.DetectorAdRenderer
import com.zj.ada.DisplayUtils
import com.zj.ada.StaticAdRenderer
import com.zj.ada.ys.R
import com.zj.ada.ys.biz.detector.AdDetectorListener
import com.zj.ada.ys.biz.loader.config.SplashAdLoadConfig
import com.zj.ada.ys.biz.loader.view.SplashAdView
import com.zj.ada.ys.biz.loader.view.widget.AdDetectorContainerLayout
import com.zj.ada.ys.biz.loader.view.widget.SplashCountDownView
import com.zj.ada.ys.biz.manager.EzvizAdConfigManager
import com.zj.ada.ys.data.model.AdvertisementInfo
import com.zj.ada.ys.ext.log
import com.zj.ada.ys.ext.subscribe
import com.zj.ada.ys.rx.AdObservable
import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Owns every view it inflates, while the loaded ad data and the display options come from adInfo
 * and loadConfig.
 */
internal class ImageSplashAdView(
    activity: Context, private val detectorListener: AdDetectorListener?,
    private val loadConfig: SplashAdLoadConfig, private val adInfo: AdvertisementInfo
) : SplashAdView {
    private val context: Context
    private val logTag: String
    /**
     * Starts true, so showLogo adds nothing until showAd records the real value.
     */
    private var isPreloaded = true
    private var hasImageContent = true
    private var countDownSubscription: CountDownSubscription? = null
    private val rootView: View
    private val videoView: TextureView
    private val volumeSwitchView: ImageView
    private val adImageView: ImageView
    private val adContentLayout: AdDetectorContainerLayout
    private val skipCountDownView: SplashCountDownView
    private val skipTextView: TextView
    private val adLogoLayout: LinearLayout
    private val adLabelView: TextView
    private val adLogoView: ImageView
    /**
     * Zero means the skip style has not been read from config yet; getSkipView and showAd fill it
     * in, and stopTick sets it back to zero.
     */
    private var skipButtonType = 0
    private val adClickLayout: AdDetectorContainerLayout
    private val adClickContent: AdDetectorContainerLayout
    private val bottomView: RelativeLayout
    private val skipContentLayout: AdDetectorContainerLayout
    private var isStarted = false
    private val adLogTextView: TextView
    /**
     * Holds the renderer built by showAd so that stopTick and release can stop it.
     */
    private var contentRenderer: AdRenderer? = null

    init {
        context = activity
        logTag = "ImageSplashAdView"
        // Inflated without a parent, so the root's XML layout params are not applied until the
        // caller attaches the view.
        rootView = LayoutInflater.from(activity).inflate(R.layout.zjadc_splash_ad_view, null, false)
        videoView = rootView.findViewById(R.id.zjadc_ad_video)
        volumeSwitchView = rootView.findViewById(R.id.zjadc_iv_volume_switch)
        adImageView = rootView.findViewById(R.id.zjadc_ad_image)
        adContentLayout = rootView.findViewById(R.id.zjadc_ad_content)
        skipCountDownView = rootView.findViewById(R.id.zjadc_ad_skip)
        skipTextView = rootView.findViewById(R.id.zjadc_ad_skip_tv)
        adLogoLayout = rootView.findViewById(R.id.zjadc_ad_logo_layout)
        adLabelView = rootView.findViewById(R.id.zjadc_ad_label)
        adLogoView = rootView.findViewById(R.id.zjadc_ad_logo)
        adClickLayout = rootView.findViewById(R.id.zjadc_ad_click_view)
        adClickContent = rootView.findViewById(R.id.zjadc_ad_click_content)
        bottomView = rootView.findViewById(R.id.zjadc_bottom_view)
        skipContentLayout = rootView.findViewById(R.id.zjadc_ad_skip_content)
        adLogTextView = rootView.findViewById(R.id.zjadc_ad_log)
        // A placeholder of 0 means none is set, and the background is left as it is.
        if (loadConfig.placeHolder != 0) {
            rootView.setBackgroundResource(loadConfig.placeHolder)
        }
    }

    override fun getView(): View {
        return rootView
    }

    /**
     * Turns on slide-up detection for the layout and takes the minimum fling distance from config;
     * adContentLayout gets the flag true and adClickLayout gets false.
     */
    fun setupSlideUpGesture(layout: AdDetectorContainerLayout, slideUpFlag: Boolean) {
        layout.setUsingSlideUpGesture(true, slideUpFlag)
        layout.setFlingMinDistance(EzvizAdConfigManager.adFlingMinDp)
    }

    override fun getAdImageView(): ImageView {
        return adImageView
    }

    override fun getSkipView(): View {
        // Reads the config lazily with a default of 3, so with no config value the text skip view
        // is returned.
        if (skipButtonType == 0) {
            skipButtonType = EzvizAdConfigManager.getAdIntConfig("adSkipButtonType", 3)
        }
        // Types 1 and 2 use the circular countdown view, and any other value the text skip view,
        // as showAd shows them.
        return if (skipButtonType != 1 && skipButtonType != 2) {
            skipTextView
        } else {
            skipCountDownView
        }
    }

    override fun getAdContentView(): ViewGroup {
        return adContentLayout
    }

    override fun showAd(
        isPreloaded: Boolean, hasImageContent: Boolean, hasVideoContent: Boolean,
        width: Int, height: Int, countDown: Int, contentShowFlag: Int, clickAreaLimitFlag: Int,
        adLabel: String?, forceShowLogo: Boolean
    ) {
        this.isPreloaded = isPreloaded
        this.hasImageContent = hasImageContent
        showLogo()
        // forceShowLogo shows the label and the logo block even when the ad has no image content.
        if (this.hasImageContent || forceShowLogo) {
            if (!TextUtils.isEmpty(adLabel)) {
                adLabelView.text = adLabel
            }
            // If the parent is not a RelativeLayout, the cast gives null and the logo block keeps
            // its XML position.
            val skipTypeParams = adLogoLayout.layoutParams as? RelativeLayout.LayoutParams
            log(logTag + ", adLogoLayout skipType:" + adInfo.skipType)
            // The old vertical rule is removed first because the same params object keeps its
            // rules across calls. With skipType 2 the logo sits top-end and the skip control
            // bottom-end; otherwise the two corners are swapped.
            if (adInfo.skipType == 2) {
                skipTypeParams?.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                skipTypeParams?.addRule(RelativeLayout.ALIGN_PARENT_END)
                skipTypeParams?.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                skipTypeParams?.setMargins(
                    0, DisplayUtils.dp2px(
                        context,
                        30f
                    ), DisplayUtils.dp2px(context, 15f), 0
                )
            } else {
                skipTypeParams?.removeRule(RelativeLayout.ALIGN_PARENT_TOP)
                skipTypeParams?.addRule(RelativeLayout.ALIGN_PARENT_END)
                skipTypeParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                skipTypeParams?.setMargins(0, 0, DisplayUtils.dp2px(context, 15f), DisplayUtils.dp2px(context, 30f))
            }
            adLogoLayout.visibility = View.VISIBLE
            adImageView.visibility = View.VISIBLE
        }
        // A countDown of 0 or less starts no skip countdown at all.
        if (countDown > 0) {
            if (skipButtonType == 0) {
                skipButtonType = EzvizAdConfigManager.getAdIntConfig("adSkipButtonType", 3)
            }
            log(logTag + ", onAdTick countDown:" + countDown + " type:" + skipButtonType)
            // Type 1 draws a 40dp circular countdown, type 2 a 50dp one, and any other value uses
            // the text countdown below.
            if (skipButtonType == 1) {
                startCountDown(countDown, 40f)
            } else if (skipButtonType == 2) {
                startCountDown(countDown, 50f)
            } else {
                // This path treats countDown as milliseconds: 5000 gives 5 seconds, and 3500 gives
                // 3 because the division truncates.
                val seconds = countDown / 1000L
                skipTextView.visibility = View.VISIBLE
                val skipParams = skipTextView.layoutParams as? FrameLayout.LayoutParams
                log(logTag + ", startCountDownTv :" + adInfo.skipType)
                if (adInfo.skipType == 2) {
                    skipParams?.gravity = Gravity.BOTTOM or Gravity.END
                    skipParams?.setMargins(0, 0, DisplayUtils.dp2px(context, 30f), DisplayUtils.dp2px(context, 30f))
                } else {
                    skipParams?.gravity = Gravity.TOP or Gravity.END
                    skipParams?.setMargins(0, DisplayUtils.dp2px(context, 50f), DisplayUtils.dp2px(context, 30f), 0)
                }
                val skipText = context.getString(R.string.zjadc_ad_sdk_skip)
                skipTextView.text = "$skipText $seconds"
                // ticks once per second and emits the remaining seconds
                countDownSubscription = AdObservable.interval(0, 1, TimeUnit.SECONDS)
                    .take(seconds + 1)
                    .map { tick: Long -> seconds - tick }
                    .subscribe({ remaining ->
                        skipTextView.text = "$skipText $remaining"
                    })
            }
        }
        log("$logTag, contentShowFlag:$contentShowFlag, clickAreaLimitFlag:$clickAreaLimitFlag")
        // The click container and its renderer are only set up when contentShowFlag is 1; any
        // other value leaves that whole area hidden.
        if (contentShowFlag == 1) {  // 显示内容
            adClickContent.visibility = View.VISIBLE
            adClickContent.setAdClickView(adClickLayout)
            // The limited click area is only shown when clickAreaLimitFlag is 1. With no
            // countdown, the skip content layout is shown as well.
            if (clickAreaLimitFlag == 1) {
                adClickLayout.visibility = View.VISIBLE
                adClickLayout.setOnClickListener { v: View ->
                    log("$logTag, adClickView")
                }
                if (countDown == 0) {
                    skipContentLayout.visibility = View.VISIBLE
                }
            }
            log(logTag + ", selectClickView showType:" + adInfo.showType)
            // 1/11: shake, 7/9: static, others: slide-up gesture detection
            val clickViewContainer: AdRenderer =
                when (adInfo.showType) {
                    1, 11 -> {
                        ShakeShakeView(
                            context, adLogTextView, { log("$logTag, onShakeStart") },
                            { log("$logTag, onShakeEnd") }, adInfo.showType, adInfo.combType,
                            max(adInfo.rockSpeed, 1f), max(adInfo.rockAngle, 15f), isPreloaded
                        )
                    }
                    7, 9 -> {
                        StaticAdRenderer(context, isPreloaded)
                    }
                    else -> {
                        // The gestures are set up and the click layout is linked to the content
                        // layout before the detector renderer is built on adContentLayout.
                        setupSlideUpGesture(adContentLayout, true)
                        setupSlideUpGesture(adClickLayout, false)
                        adClickLayout.setAdContentView(adContentLayout)
                        DetectorAdRenderer(
                            context,
                            adContentLayout,
                            isPreloaded
                        )
                    }
                }
            // Kept so that stopTick or release can stop this renderer later.
            contentRenderer = clickViewContainer
            clickViewContainer.show()
            // Copies the renderer's size and margins onto the click container so it matches the
            // renderer. The copy is skipped if the container's params are not margin params.
            val contentLayout = clickViewContainer.layoutParams
            val clickParams = adClickContent.layoutParams as? ViewGroup.MarginLayoutParams
            clickParams?.height = contentLayout.height
            clickParams?.width = contentLayout.width
            clickParams?.topMargin = contentLayout.topMargin
            clickParams?.bottomMargin = contentLayout.bottomMargin
            clickParams?.leftMargin = contentLayout.leftMargin
            clickParams?.rightMargin = contentLayout.rightMargin
            adClickContent.addView(clickViewContainer.view)
        }
    }

    fun showLogo() {
        // 非预加载广告时展示底部 logo
        if (!isPreloaded) {
            // A logo resource takes priority. The logoView reference is used only when no resource
            // is set and it still resolves to a view, which is then stretched to fill the bottom
            // area.
            if (loadConfig.logo != 0) {
                bottomView.visibility = View.VISIBLE
                adLogoView.visibility = View.VISIBLE
                adLogoView.setImageResource(loadConfig.logo)
            } else if (loadConfig.logoView != null) {
                val logoView = loadConfig.logoView?.get()
                if (logoView != null) {
                    bottomView.visibility = View.VISIBLE
                    logoView.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    bottomView.addView(logoView)
                }
            }
        }
    }

    /**
     * Shows the error drawable only when image content was expected; an errorDrawable of 0 leaves
     * the image view's content unchanged.
     */
    override fun showError() {
        showLogo()
        if (hasImageContent) {
            adImageView.visibility = View.VISIBLE
            if (loadConfig.errorDrawable != 0) {
                adImageView.setImageResource(loadConfig.errorDrawable)
            }
        }
    }

    override fun getVideoView(): TextureView {
        return videoView
    }

    override fun getVolumeSwitchView(): ImageView {
        return volumeSwitchView
    }

    override fun stopTick() {
        log("$logTag, stopTick")
        // The countdown is only cancelled once the skip style has been resolved. Resetting it to 0
        // makes the next getSkipView or showAd read the config again.
        if (skipButtonType != 0) {
            skipButtonType = 0     //清除标志
            skipCountDownView.countDownValue = 0
            countDownSubscription?.cancel()
        }
        // Stops gesture detection and the current renderer, then drops the renderer reference.
        adContentLayout.stopDetector()
        contentRenderer?.stop()
        contentRenderer = null
    }

    /**
     * Stops the detector and the renderer like stopTick does, but leaves the skip state and the
     * countdown subscription as they are.
     */
    override fun release() {
        log("$logTag, release")
        adContentLayout.stopDetector()
        contentRenderer?.stop()
        contentRenderer = null
    }

    /**
     * Sizes the circle to size dp and places it like the text skip control: bottom-end for
     * skipType 2, otherwise top-end with a 50dp top margin.
     */
    fun startCountDown(countDown: Int, size: Float) {
        skipCountDownView.visibility = View.VISIBLE
        val circleParams = skipCountDownView.layoutParams as? FrameLayout.LayoutParams
        circleParams?.height = DisplayUtils.dp2px(context, size)
        circleParams?.width = DisplayUtils.dp2px(context, size)
        log(logTag + ", startCountDown skipType:" + adInfo.skipType)
        if (adInfo.skipType == 2) {
            circleParams?.gravity = Gravity.BOTTOM or Gravity.END
            circleParams?.setMargins(0, 0, DisplayUtils.dp2px(context, 30f), DisplayUtils.dp2px(context, 30f))
        } else {
            circleParams?.gravity = Gravity.TOP or Gravity.END
            circleParams?.setMargins(0, DisplayUtils.dp2px(context, 50f), DisplayUtils.dp2px(context, 30f), 0)
        }
        // The animation starts only when both startTime and countDownValue are zero. A repeated
        // call while it runs keeps the first start time and value.
        if (skipCountDownView.startTime == 0L && skipCountDownView.countDownValue == 0) {      //防止动画被重新启动
            skipCountDownView.startTime = System.currentTimeMillis()
            skipCountDownView.countDownValue = countDown
            skipCountDownView.invalidate()
        }
    }
}
