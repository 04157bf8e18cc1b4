/*
 * Follows the app's start from the launcher through SplashActivity, which loads config, logs in or
 * checks the stored token, fetches user info and shows the splash ad before handing off to
 * SplashAdsActivity, and also covers the routes taken when the backend is down, the debug flag is
 * set or there is no network. Backend work happens in real time, so waitFor polls until the
 * overlay or token appears, while timers are driven with idle. Backend counters are read before
 * and after each step, and a restart of the backend resets them. The last test opens the pre-ad
 * page directly and counts only ads watched for the full length.
 */
package com.telroza.station.ui.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.cssky.adadapter.AdManager
import com.telroza.station.GameAssistApplication
import com.telroza.station.R
import com.telroza.station.TestSupport.all
import com.telroza.station.TestSupport.closeAd
import com.telroza.station.TestSupport.freshProcess
import com.telroza.station.TestSupport.idle
import com.telroza.station.TestSupport.overlay
import com.telroza.station.TestSupport.stats
import com.telroza.station.TestSupport.text
import com.telroza.station.TestSupport.waitFor
import com.telroza.station.TestSupport.watchAd
import com.telroza.station.ad1.App
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.launcher.Backend
import com.telroza.station.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/** J1-J3: start from the launcher, the launch chain to the pre-ad page, the token check, the pre-ad page. */
@RunWith(RobolectricTestRunner::class)
class LaunchChainTest {
    /**
     * A getter, because Robolectric gives each test a new application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = freshProcess()

    /**
     * Each call builds a new SplashActivity, just as a new start from the launcher would.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** A start that runs the whole chain up to the splash ad. */
    private fun chain() = splash().also { s -> waitFor { overlay(s) != null } }

    /**
     * Gives an empty string when no token is stored, so the isNotEmpty checks also work before any
     * login.
     */
    private fun token() = SpUtil.getString(app, "TOKEN").orEmpty()

    @Test
    fun launcherStartLogsInShowsSplashAdThenPreAdPage() {
        val before = stats()
        // The manifest's launcher intent must point at SplashActivity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component?.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertTrue(app is GameAssistApplication)
        // App holds both the application and the activity that is currently resumed.
        assertSame(app, App.applicationContext)
        assertSame(splash, App.currentActivity)
        assertTrue(splash.findViewById<View>(R.id.progressBar).isShown)
        waitFor { overlay(splash) != null } // config, login, user info, then the splash ad
        // The app id and numberOfAds 3 come from the backend config, and numberOfAds later sets
        // the "of 3" on the pre-ad page.
        assertEquals("stub-app-1001", Config.getAppId())
        assertEquals(3, AppDataManager.adData?.numberOfAds)
        assertTrue(AppDataManager.isShowBanner(false) && !AppDataManager.isShowBanner(true))
        assertTrue(token().isNotEmpty())
        assertTrue(ShadowLog.getLogs().none { token() in it.msg }) // only the token's length is logged
        assertTrue(SpUtil.getString(app, "RISK_ID").orEmpty().startsWith("risk-"))
        assertEquals("official", SpUtil.getString(app, "KEY_CHANNEL"))
        assertEquals("1001", SpUtil.getString(app, "KEY_SUB_CHANNEL_ID"))
        // Exactly one login was made for this start.
        assertEquals(before["logins"].asInt + 1, stats()["logins"].asInt)
        // The behaviour and openApp reports travel separately, so the wait continues until both
        // counters have moved.
        waitFor { stats()["behaviors"].asInt > before["behaviors"].asInt && stats()["openApp"].asInt > before["openApp"].asInt }
        assertEquals("gameAppStart", stats()["lastBehavior"].asJsonObject["triggerPoint"].asString)
        // Closing the splash ad starts the pre-ad page with the success flag set and finishes the
        // splash activity.
        closeAd(splash)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SplashAdsActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra(SplashAdsActivity.EXTRA_INIT_ALL_CONFIG_SUCCESS, false))
        assertTrue(splash.isFinishing)
        val page = Robolectric.buildActivity(SplashAdsActivity::class.java, next).setup().get()
        // The page built from that intent starts its count at 0 out of the configured 3.
        assertEquals("Watched 0 of 3", text(page.window.decorView, "Watched"))
    }

    @Test
    fun storedTokenIsCheckedAndRefusedAfterBackendRestart() {
        // The first chain logs in and stores a token.
        chain()
        val first = token()
        val logins = stats()["logins"].asInt
        chain() // the stored token passes: no new login
        assertEquals(first, token())
        assertEquals(logins, stats()["logins"].asInt)
        Backend.stop()
        Backend.start() // tokens forgotten: the check fails and a fresh login follows
        chain()
        assertNotEquals(first, token())
        // The count is 1 rather than logins + 1 because the restarted backend counts from zero.
        assertEquals(1, stats()["logins"].asInt)
    }

    @Test
    fun timerMovesOnWithBackendDownAndDebugOrOfflineOpensHome() {
        // With the backend down no config arrives, yet 7 s of app time still moves the splash on.
        Backend.stop()
        val down = splash()
        idle(7_000)
        val next = shadowOf(down).nextStartedActivity
        assertEquals(SplashAdsActivity::class.java.name, next.component?.className)
        // The default here is true, so the assertion passes only if the extra is present and set
        // to false.
        assertTrue(!next.getBooleanExtra(SplashAdsActivity.EXTRA_INIT_ALL_CONFIG_SUCCESS, true))
        // The debug flag sends the timer's handoff to MainActivity instead of the pre-ad page.
        SpUtil.putBoolean(app, AppDataManager.KEY_DEBUG_FORCE_MAIN, true)
        val debug = splash()
        idle(7_000)
        assertEquals(MainActivity::class.java.name, shadowOf(debug).nextStartedActivity.component?.className)
        // The flag is cleared so that it cannot decide the offline case.
        SpUtil.putBoolean(app, AppDataManager.KEY_DEBUG_FORCE_MAIN, false)
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the splash shows the toast checked below and opens MainActivity.
        shadowOf(cm).setActiveNetworkInfo(null)
        val offline = splash()
        idle(7_000)
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(offline).nextStartedActivity.component?.className)
    }

    @Test
    fun preAdPageLoadsConfigItselfAndCountsOnlyFullyWatchedAds() {
        val before = stats()["logins"].asInt
        // The intent has no success extra, so the page loads config and logs in by itself: one
        // more login, and the app id gets set.
        val intent = Intent(app, SplashAdsActivity::class.java) // config had not loaded
        val page = Robolectric.buildActivity(SplashAdsActivity::class.java, intent).setup().get()
        waitFor { token().isNotEmpty() }
        assertEquals(before + 1, stats()["logins"].asInt)
        assertEquals("stub-app-1001", Config.getAppId())
        // Keeps the ad on screen for the given time, closes it, then allows 1 s of app time for
        // the page to update.
        fun watch(ms: Long) {
            watchAd(page, ms)
            idle(1_000)
        }
        // The first Button in the page's view tree starts an ad.
        fun tap() = all(page.window.decorView).filterIsInstance<Button>().first().performClick()
        tap()
        // Right after the tap, the banner shows the loading text.
        val banner = page.findViewById<TextView>(R.id.tvAdBannerText) // the loading banner, until the ad closes
        assertEquals(page.getString(R.string.pre_ad_ad_loading_toast), banner.text.toString())
        watch(1_000) // an early close: no progress, a toast
        // Once the ad closes, the banner is no longer attached under a container.
        assertNull(banner.parent?.parent)
        assertEquals("广告未完整观看", ShadowToast.getTextOfLatestToast())
        assertEquals("Watched 0 of 3", text(page.window.decorView, "Watched"))
        // REWARD_MS + 100 ms is past the full length, so each watch counts; the text is checked
        // only after the first two, since the third moves on to MainActivity.
        for (k in 1..3) {
            tap()
            watch(AdManager.REWARD_MS + 100)
            if (k < 3) assertEquals("Watched $k of 3", text(page.window.decorView, "Watched"))
        }
        val next = shadowOf(page).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("skipHomeInterstitial", false))
        // The three full watches together raise KEY_USER_LOOK_COUNT to exactly 1.
        assertEquals(1, SpUtil.getInt(app, "KEY_USER_LOOK_COUNT", 0))
    }
}
