package com.telroza.station.ad

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.cssky.adadapter.AdManager
import com.cssky.adadapter.model.AdEcpmInfo
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telroza.station.ad1.AdTrigger
import com.telroza.station.ad1.App
import com.telroza.station.ad1.IntersTimer
import com.telroza.station.ad1.adaction.NativeAdStateDelegate
import com.telroza.station.ad1.adaction.SplashAdStateDelegate
import com.telroza.station.ad1.support.RewardSettleGate
import com.telroza.station.model.AD
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.Socket
import java.net.URL
import java.time.Duration

/** The ad layer through the first commit's delegates, reporting to the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AdLayerTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        Config.setAdConfig(
            AD(
                adBool = true, appId = "test-app", appKey = "test-key", insertAdId = "inter-t",
                rewardPlacementId = "reward-t", feedPlacementId = "feed-t", splashAdId = "splash-t",
                bannerAdId = "banner-t"
            )
        )
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdSdkBootstrap.start(activity)
    }

    @Test
    fun rewardWatchedToEndSucceedsOnlyAfterServerYes() {
        var outcome = ""
        AdHelper.showRewardAd(activity, AdTrigger.LAUNCH_LOAD_REWARD.value,
            { outcome += "success" }, { outcome += "failed" }, { outcome += "closed" })
        idle(0)
        val ad = overlay()
        assertNotNull(ad)
        idle(AdManager.REWARD_MS)
        assertEquals("", outcome)
        ad!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
        assertEquals("", outcome) // the server has not answered yet
        waitFor { outcome.isNotEmpty() }
        assertEquals("success", outcome)
    }

    @Test
    fun earlyCloseToastsAndCallsOnAdClosed() {
        var outcome = ""
        AdHelper.showRewardAd(activity, AdTrigger.LAUNCH_LOAD_REWARD.value,
            { outcome += "success" }, { outcome += "failed" }, { outcome += "closed" })
        idle(1000)
        overlay()!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
        assertEquals("closed", outcome)
        assertEquals("广告未完整观看", ShadowToast.getTextOfLatestToast())
        idle(AdManager.REWARD_MS * 2)
        pump(800)
        assertEquals("closed", outcome)
    }

    @Test
    fun settleGateWaitsForHostAndRunsOnce() {
        Robolectric.buildActivity(Activity::class.java).setup() // another activity in front
        var runs = 0
        RewardSettleGate.awaitSettle(activity, 10_000L) { runs++ }
        idle(1000)
        assertEquals(0, runs)
        App.notifyActivityResumed(activity)
        idle(150)
        assertEquals(1, runs)
        idle(20_000)
        assertEquals(1, runs)
        RewardSettleGate.awaitSettle(Robolectric.buildActivity(Activity::class.java).create().get(), 500L) { runs++ }
        idle(600)
        assertEquals(2, runs) // timeout
    }

    @Test
    fun splashWatchdogReportsOneLoadFailureAfter6500ms() {
        val fails = mutableListOf<String>()
        val d = object : SplashAdStateDelegate(AdTrigger.APP_LAUNCH_SPLASH.value, "splash-group") {
            override fun onLoadFail(errMsg: String) {
                fails += errMsg
                super.onLoadFail(errMsg)
            }
        }
        pump(300)
        val before = records()
        d.onAdRequest()
        idle(6_499)
        assertEquals(emptyList<String>(), fails)
        idle(1)
        assertEquals(listOf("timeout"), fails)
        waitFor { records() == before + 2 }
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
        val d = NativeAdStateDelegate(AdTrigger.HOME_BOTTOM_FEED.value, "feed-group", true, 2)
        pump(300)
        val before = records()
        d.onAdRequest()
        waitFor { records() == before + 1 }
        idle(14_999)
        pump(500)
        assertEquals(before + 1, records())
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
        IntersTimer.onTargetHidden(IntersTimer.TARGET_CLASS)
        IntersTimer.onTargetHidden(IntersTimer.TARGET_MINE)
        IntersTimer.cancel()
        IntersTimer.start()
        idle(61_000)
        assertNull(overlay()) // no visible target: the show waits
        IntersTimer.onTargetVisible(IntersTimer.TARGET_CLASS)
        idle(0)
        assertNotNull(overlay())
        IntersTimer.onTargetHidden(IntersTimer.TARGET_CLASS)
        IntersTimer.cancel()
        pump(300)
    }

    private fun overlay(): View? = activity.findViewById<ViewGroup>(android.R.id.content)
        .children.firstOrNull { it.tag == AdManager.AD_TAG }

    private fun info(type: String) = AdEcpmInfo("u1", type, "standin", "1.0", "p", "r1")

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets background replies reach the main looper until [cond] holds. */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Lets background replies land for [ms] of real time. */
    private fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun stats(): JsonObject =
        JsonParser.parseString(URL("$BACKEND/stats").readText()).asJsonObject

    private fun records() = stats()["adRecords"].asInt

    private fun lastRecord() = stats()["lastAdRecord"].asJsonObject

    companion object {
        private const val BACKEND = "http://127.0.0.1:18080"
        private var server: Process? = null

        private fun up() = runCatching { Socket("127.0.0.1", 18080).close() }.isSuccess

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            if (up()) return
            server = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "18080")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
            repeat(100) { if (up()) return; Thread.sleep(50) }
        }

        @JvmStatic
        @AfterClass
        fun stopBackend() {
            server?.destroy()
        }
    }
}
