package com.telroza.station.ui.news

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.cssky.adadapter.AdManager
import com.telroza.station.R
import com.telroza.station.ad.AdSdkBootstrap
import com.telroza.station.ad.Config
import com.telroza.station.model.AD
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assume.assumeTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.Socket
import java.time.Duration

/** The news page against the stand-in backend (45 games, 20 a page, each page reversed). */
@RunWith(RobolectricTestRunner::class)
class NewsActivityTest {

    @Test
    fun firstLoadThenNextPagesStopAtTotal() {
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvNews)!!
        waitFor { rv.adapter!!.itemCount == 21 } // 20 games + footer
        idle(100)
        assertEquals("Rune Quest", nameAt(rv, 0)) // game 20 first
        rv.scrollBy(0, 100_000)
        waitFor { rv.adapter!!.itemCount == 41 }
        idle(100)
        rv.scrollBy(0, 100_000)
        waitFor { rv.adapter!!.itemCount == 45 } // last 5 in, footer gone
        idle(100)
        rv.scrollBy(0, 100_000)
        waitFor(800) { false }
        assertEquals(45, rv.adapter!!.itemCount)
    }

    @Test
    fun failureShowsInFooterAndTapRetries() {
        assumeTrue(server != null) // only a backend this class started can be stopped
        stopBackend()
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvNews)!!
        val failed = activity.getString(R.string.list_load_more_failed)
        waitFor { footerText(rv) == failed }
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertEquals(1, rv.adapter!!.itemCount)
        startBackend()
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor { rv.adapter!!.itemCount == 21 }
    }

    @Test
    fun gameTapRunsTuneFlowAndOpensUrl() {
        Config.setAdConfig(AD(adBool = true, appId = "test-app", appKey = "test-key", insertAdId = "inter-t",
            rewardPlacementId = "reward-t", feedPlacementId = "feed-t", splashAdId = "splash-t", bannerAdId = "banner-t"))
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        AdSdkBootstrap.start(activity)
        val rv = activity.findViewById<RecyclerView>(R.id.rvNews)!!
        waitFor { rv.adapter!!.itemCount == 21 }
        idle(100)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(5_000) // 50 %: the rewarded ad is asked for
        var ad: View? = null
        repeat(30) { if (ad == null) { idle(100); ad = overlay(activity) } }
        assertNotNull(ad)
        idle(AdManager.REWARD_MS)
        ad!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
        var opened: Intent? = null
        waitFor(10_000) {
            idle(200)
            opened = shadowOf(activity).nextStartedActivity
            opened != null
        }
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("http://127.0.0.1:18080/play/20", opened!!.dataString)
    }

    @Test
    fun drawerEntriesShowTheirInformation() {
        val activity = Robolectric.buildActivity(NewsActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.tvNewsSettings)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.layoutService)!!.performClick()
        idle(0)
        val info = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)!!
        assertEquals(activity.getString(R.string.user_center_service_contact), info.text.toString())
    }

    private fun nameAt(rv: RecyclerView, pos: Int) =
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<TextView>(R.id.tvGameName)!!.text.toString()

    private fun footerText(rv: RecyclerView): String? {
        idle(0)
        return rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)
            ?.itemView?.findViewById<TextView>(R.id.tvFooterText)?.text?.toString()
    }

    private fun overlay(activity: NewsActivity): View? = activity.findViewById<ViewGroup>(android.R.id.content)!!
        .children.firstOrNull { it.tag == AdManager.AD_TAG }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets backend replies reach the main looper until [cond] holds (or, for false, the time ends). */
    private fun waitFor(ms: Long = 5_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) {
                if (ms >= 5_000) throw AssertionError("timed out") else return
            }
            Thread.sleep(20)
        }
    }

    companion object {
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

        private fun stopBackend() {
            server?.destroy()
            server?.waitFor()
            repeat(100) { if (!up()) return; Thread.sleep(50) }
        }

        @JvmStatic
        @AfterClass
        fun stop() {
            server?.destroy()
            server = null
        }
    }
}
