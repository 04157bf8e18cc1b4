/*
 * Robolectric tests of ImageSplashAdView. They check the text countdown on the skip view, where
 * the skip circle and the logo go under skip type 2, which click hint each showType gives, and the
 * logo bar and error image. The show helper builds each ad view afresh, makes it the activity's
 * content, starts it through showAd and runs 16 ms of posted work before the test reads any views.
 */
package com.zj.ada.ys.biz.loader.view.template.splash

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.telroza.station.TestSupport.idle
import com.zj.ada.ys.R
import com.zj.ada.ys.biz.loader.config.SplashAdLoadConfig
import com.zj.ada.ys.biz.manager.EzvizAdConfigManager
import com.zj.ada.ys.data.model.AdvertisementInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J13: the image splash template on its SDK's stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ImageSplashAdViewTest {
    /**
     * JUnit makes a new test instance per test, so each test builds its own activity on first use.
     */
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    /**
     * Drops the entries a test writes to EzvizAdConfigManager.config, so the next test starts
     * without them.
     */
    @After
    fun tearDown() = EzvizAdConfigManager.config.clear()

    private fun show(info: AdvertisementInfo, config: SplashAdLoadConfig = SplashAdLoadConfig(), preloaded: Boolean = true) =
        ImageSplashAdView(activity, null, config, info).apply {
            activity.setContentView(getView())
            showAd(preloaded, true, false, 0, 0, 5000, 1, 0, "Ad", false)
            idle(16)
        }

    /** True when [v] sits in the top half of the window. */
    private fun atTop(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1] < activity.window.decorView.height / 2

    @Test
    fun textCountdownTicksSecondsUntilStopTick() {
        val ad = show(AdvertisementInfo(skipType = 0, showType = 0))
        val skip = ad.getSkipView() as TextView
        // The label counts down by one for every 1000 ms idled: Skip 5, 4 and so on to 0.
        for (s in 5 downTo 0) {
            assertEquals("Skip $s", skip.text)
            idle(1_000)
        }
        // Further time leaves it at 0; it does not go below.
        idle(2_000)
        assertEquals("Skip 0", skip.text)
        val again = show(AdvertisementInfo())
        idle(2_000)
        again.release() // ends the renderer, the countdown runs on
        idle(1_000)
        // The count was 5, minus 2 before release and 1 after, which gives Skip 2.
        assertEquals("Skip 2", (again.getSkipView() as TextView).text)
        // After stopTick the label stays put through 3 more seconds.
        again.stopTick()
        idle(3_000)
        assertEquals("Skip 2", (again.getSkipView() as TextView).text)
    }

    @Test
    fun skipType2PutsLogoTopAndShowTypePicksRenderer() {
        // The config entry is written before show, so the view reads it when it is built.
        EzvizAdConfigManager.config["adSkipButtonType"] = 2
        val ad = show(AdvertisementInfo(skipType = 2, showType = 7))
        val circle = ad.getSkipView()
        assertEquals(View.VISIBLE, circle.visibility)
        // The circle is 50 dp wide, which is 50 px at density 1.0.
        assertEquals((50 * activity.resources.displayMetrics.density).toInt(), circle.width)
        // The skip circle sits in the bottom half, while the logo goes to the top.
        assertTrue(!atTop(circle))
        val logo = ad.getView().findViewById<View>(R.id.zjadc_ad_logo_layout)
        assertTrue(logo.isShown && atTop(logo)) // a GONE view would read as top too
        // Maps each showType to the hint text expected as the click area's first child.
        val hints = mapOf(1 to "Shake your phone", 7 to "Tap for details", 4 to "Swipe up for details")
        for ((type, hint) in hints) {
            val content = show(AdvertisementInfo(showType = type)).getView()
                .findViewById<ViewGroup>(R.id.zjadc_ad_click_content)
            assertEquals(hint, (content.getChildAt(0) as TextView).text)
        }
    }

    @Test
    fun notPreloadedShowsLogoBarAndShowErrorTheErrorImage() {
        // Reads the visibility of the bottom logo bar of a given ad view.
        val bar = { a: ImageSplashAdView -> a.getView().findViewById<View>(R.id.zjadc_bottom_view).visibility }
        val config = SplashAdLoadConfig(logo = android.R.drawable.star_on, errorDrawable = android.R.drawable.ic_delete)
        // With the default preloaded = true the bar stays hidden.
        assertEquals(View.GONE, bar(show(AdvertisementInfo(), config)))
        val ad = show(AdvertisementInfo(), config, preloaded = false)
        assertEquals(View.VISIBLE, bar(ad))
        ad.showError()
        // createdFromResId shows the image now holds the config's errorDrawable.
        assertEquals(android.R.drawable.ic_delete, shadowOf(ad.getAdImageView().drawable).createdFromResId)
    }
}
