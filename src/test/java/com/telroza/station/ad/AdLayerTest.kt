/*
 * Drives the ad helpers and the ad state delegates against a started ad SDK and the local backend,
 * checking both what the callbacks receive and how many ad records the backend counts. Each test
 * begins with freshProcess and then startAds, so config, SDK and timer state left by an earlier
 * test cannot leak in. App time moves only when idle is called, while backend replies arrive in
 * real time, so the tests mix idle, pump and waitFor. Record counts are compared as offsets from a
 * baseline read just before each request, never as absolute numbers.
 */
package com.telroza.station.ad

import android.app.Activity
import android.content.Intent
import com.cssky.adadapter.AdManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.TestSupport
import com.telroza.station.TestSupport.freshProcess
import com.telroza.station.TestSupport.idle
import com.telroza.station.TestSupport.overlay
import com.telroza.station.TestSupport.pump
import com.telroza.station.TestSupport.startAds
import com.telroza.station.TestSupport.stats
import com.telroza.station.TestSupport.waitFor
import com.telroza.station.ad1.AdTrigger
import com.telroza.station.ad1.IntersTimer
import com.telroza.station.ad1.adaction.NativeAdStateDelegate
import com.telroza.station.ad1.adaction.SplashAdStateDelegate
import com.telroza.station.ui.main.MainActivity
import com.telroza.station.ui.main.MainActivityDiagnostics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The ad layer through the first commit's delegates, reporting to the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AdLayerTest {
    /**
     * A plain Activity built fresh for each test; overlay looks for the ad SDK's full-window ad
     * among the children of its content view.
     */
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // The order matters: freshProcess clears the ad config and resets the SDK, so startAds has
        // to come after it.
        freshProcess()
        startAds()
        // setup() takes the activity through create, start and resume, so it can host an ad
        // overlay.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @Test
    fun rewardWatchedToEndSucceedsOnlyAfterServerYes() {
        var outcome = ""
        // The three lambdas append "success", "failed" or "closed", so an extra or repeated
        // callback would show up in the final string.
        AdHelper.showRewardAd(activity, AdTrigger.LAUNCH_LOAD_REWARD.value,
            { outcome += "success" }, { outcome += "failed" }, { outcome += "closed" })
        // idle() runs the queued show so the ad appears; the next call then keeps it on screen for
        // the full REWARD_MS of app time.
        idle()
        idle(AdManager.REWARD_MS)
        assertEquals("", outcome)
        TestSupport.closeAd(activity)
        assertEquals("", outcome) // the server has not answered yet
        // waitFor pumps the main looper until the backend's answer is delivered; the result must
        // be exactly "success", so neither failed nor closed also ran.
        waitFor { outcome.isNotEmpty() }
        assertEquals("success", outcome)
    }

    @Test
    fun splashWatchdogReportsOneLoadFailureAfter6500ms() {
        val fails = mutableListOf<String>()
        // The subclass only records each load-failure message and then keeps the base behaviour
        // through super.
        val d = object : SplashAdStateDelegate(AdTrigger.APP_LAUNCH_SPLASH.value, "splash-group") {
            override fun onLoadFail(errMsg: String) {
                fails += errMsg
                super.onLoadFail(errMsg)
            }
        }
        // Lets reports still in flight land, so the baseline count taken next is stable.
        pump(300)
        val before = records()
        d.onAdRequest()
        waitFor { records() == before + 1 } // reports travel in parallel: keep their order
        // 6,499 ms is one millisecond short of the watchdog, so nothing has failed yet; the next 1
        // ms reaches 6,500 and fires it exactly once with "timeout".
        idle(6_499)
        assertEquals(emptyList<String>(), fails)
        idle(1)
        assertEquals(listOf("timeout"), fails)
        waitFor { records() == before + 2 }
        // A late show failure and a close after the timeout add no record: the count must stay at
        // before + 2 after 800 ms of real time.
        d.onShowFail("late")
        d.onAdClose(AdManager.CLOSE_SKIP, info("5"))
        pump(800)
        assertEquals(before + 2, records()) // request + one load failure
        val last = lastRecord()
        assertEquals(6, last["adBehavior"].asInt)
        assertEquals(5, last["adType"].asInt)
        assertEquals("splash-group", last["id"].asString)
    }

    @Test
    fun feedLoadTimeoutReportsFailureAfter15s() {
        // The delegate's last two arguments come back in the record as isPreAd true and adCount 2.
        val d = NativeAdStateDelegate(AdTrigger.HOME_BOTTOM_FEED.value, "feed-group", true, 2)
        pump(300)
        val before = records()
        d.onAdRequest()
        waitFor { records() == before + 1 }
        idle(14_999)
        // pump only idles at the current app time, so the clock stays at 14,999 ms while real time
        // passes; this gives any early report a chance to arrive before the count is checked.
        pump(500)
        assertEquals(before + 1, records())
        // This last millisecond reaches 15,000 ms and fires the load timeout.
        idle(1)
        waitFor { records() == before + 2 }
        val last = lastRecord()
        assertEquals(6, last["adBehavior"].asInt)
        assertEquals(3, last["adType"].asInt)
        assertEquals("homeBottomFeed", last["triggerPoint"].asString)
        assertEquals("feed-group", last["id"].asString)
        assertEquals(true, last["isPreAd"].asBoolean)
        assertEquals(2, last["adCount"].asInt)
    }

    @Test
    fun intersTimerShowsPendingAdWhenTargetBecomesVisible() {
        // Both targets are hidden, then the timer is cancelled and started, so it runs from a
        // clean state with no visible target.
        IntersTimer.onTargetHidden(IntersTimer.TARGET_CLASS)
        IntersTimer.onTargetHidden(IntersTimer.TARGET_MINE)
        IntersTimer.cancel()
        IntersTimer.start()
        // 61 s of app time lets the timer come due while no target is visible.
        idle(61_000)
        assertNull(overlay(activity)) // no visible target: the show waits
        IntersTimer.onTargetVisible(IntersTimer.TARGET_CLASS)
        idle(0)
        assertNotNull(overlay(activity))
        // Hiding the target and cancelling leave the timer stopped; pump gives any report from the
        // show time to reach the backend.
        IntersTimer.onTargetHidden(IntersTimer.TARGET_CLASS)
        IntersTimer.cancel()
        pump(300)
    }

    @Test
    fun diagnosticsLogChecksOneToEightAndTestAdShows() {
        // The skip extra keeps the home interstitial away, so any overlay seen later can only come
        // from testAdDisplay.
        val intent = Intent(activity, MainActivity::class.java).putExtra(MainActivity.EXTRA_SKIP_HOME_INTERSTITIAL, true)
        val c = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val main = c.get()
        // The log is cleared after the activity's own setup, so only the diagnostics' lines are
        // matched.
        ShadowLog.clear()
        MainActivityDiagnostics.diagnoseAdIssues(main)
        // Only messages that start with one digit, a dot and a space count; joined in log order
        // they must read 12345678, which fails if any step is missing, repeated or out of order.
        val steps = ShadowLog.getLogs().mapNotNull { Regex("^(\\d)\\. ").find(it.msg)?.groupValues?.get(1) }
        assertEquals("12345678", steps.joinToString(""))
        MainActivityDiagnostics.testAdDisplay(main)
        idle()
        assertNotNull(overlay(main))
        c.pause().stop().destroy()
    }

    /**
     * Only the type field varies; the other fields are fixed values.
     */
    private fun info(type: String) = AdEcpmInfo("u1", type, "standin", "1.0", "p", "r1")

    /**
     * Read from the backend's stats endpoint on each call, so every comparison sees the current
     * count.
     */
    private fun records() = stats()["adRecords"].asInt

    private fun lastRecord() = stats()["lastAdRecord"].asJsonObject
}
