/*
 * Puts ImageSplashAdView twice into a bare Robolectric activity and prints values a reader can
 * compare. With skip type 2 it prints the logo layout's top position, then the skip view's text
 * once per simulated second for six seconds. With skip type 0 it prints the logo top again, then
 * the skip text after stopTick() and three more seconds.
 */
package com.zj.ada.ys.biz.loader.view.template.splash

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zj.ada.ys.R
import com.zj.ada.ys.biz.loader.config.SplashAdLoadConfig
import com.zj.ada.ys.data.model.AdvertisementInfo
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The README's example (not a test): does the SDK's part for ImageSplashAdView and prints its countdown. */
@RunWith(RobolectricTestRunner::class)
class SplashAdExample {
    /**
     * A getter, so each use takes the shadow of the current main looper.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    @Test
    fun countdown() {
        // A plain Activity taken to resumed, used only as a host for the ad view.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun show(skipType: Int) =
            ImageSplashAdView(activity, null, SplashAdLoadConfig(), AdvertisementInfo(skipType, showType = 7)).apply {
                activity.setContentView(getView())
                // preloaded image ad, no video, 5000 ms countdown, click content shown, label "Ad"
                showAd(true, true, false, 0, 0, 5000, 1, 0, "Ad", false)
                looper.idle()
            }
        fun logoTop(ad: ImageSplashAdView) = ad.getView().findViewById<View>(R.id.zjadc_ad_logo_layout).top

        val ad = show(skipType = 2)
        val skip = ad.getSkipView() as TextView
        println("skipType 2, logo top: ${logoTop(ad)}")
        // idleFor moves the looper clock, so the posted ticks of the 5000 ms countdown run without
        // real waiting; six prints cover seconds 0 to 5.
        repeat(6) {
            println(skip.text)
            looper.idleFor(Duration.ofSeconds(1))
        }
        val other = show(skipType = 0)
        println("skipType 0, logo top: ${logoTop(other)}")
        looper.idleFor(Duration.ofSeconds(2))
        // Stopped after two seconds; the three seconds after it show whether the text still
        // changes.
        other.stopTick()
        looper.idleFor(Duration.ofSeconds(3))
        println("after stopTick: ${(other.getSkipView() as TextView).text}")
    }
}
