/*
 * Robolectric tests that drive NewsActivity end to end. They cover paging the list by scrolling, a
 * failed first load shown in the footer with tap-to-retry, a game tap that goes through the
 * rewarded-ad sheet to an ACTION_VIEW intent, and the settings drawer's info dialogs. Each test
 * opens the activity itself and polls with waitFor, because list loads and ad steps finish some
 * time after the call that starts them.
 */
package com.telroza.station.ui.news

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telroza.station.R
import com.telroza.station.TestSupport.freshProcess
import com.telroza.station.TestSupport.idle
import com.telroza.station.TestSupport.pump
import com.telroza.station.TestSupport.startAds
import com.telroza.station.TestSupport.waitFor
import com.telroza.station.TestSupport.watchAd
import com.telroza.station.launcher.Backend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J9: the news page against the stand-in backend (45 games, 20 a page, each page reversed). */
@RunWith(RobolectricTestRunner::class)
class NewsActivityTest {
    @Before
    fun setUp() = freshProcess()

    private fun open() = Robolectric.buildActivity(NewsActivity::class.java).setup().get()

    private fun list(a: NewsActivity) = a.findViewById<RecyclerView>(R.id.rvNews)

    /**
     * Idles first so the adapter's latest rows are laid out; findViewHolderForAdapterPosition
     * gives null for a row that is not laid out, and the !! would then throw.
     */
    private fun row(rv: RecyclerView, pos: Int): View {
        idle()
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    @Test
    fun firstLoadThenNextPagesStopAtTotal() {
        val rv = list(open())
        waitFor { rv.adapter!!.itemCount == 21 } // 20 games + footer
        assertEquals("Rune Quest", row(rv, 0).findViewById<TextView>(R.id.tvGameName).text) // game 20 first
        // A scroll far past the end reaches the last row, which starts the next page load.
        rv.scrollBy(0, 100_000)
        // 41 rows are the 40 games of two pages plus the footer.
        waitFor { rv.adapter!!.itemCount == 41 }
        rv.scrollBy(0, 100_000)
        waitFor { rv.adapter!!.itemCount == 45 } // the last 5, footer gone
        // One more scroll after all 45 are in must not append anything, even after 500 ms of
        // pumping.
        rv.scrollBy(0, 100_000)
        pump(500)
        assertEquals(45, rv.adapter!!.itemCount)
    }

    @Test
    fun failureShowsInFooterAndTapRetries() {
        // The backend is down before the activity opens, so the very first page request fails.
        Backend.stop()
        val rv = list(open())
        val failed = rv.context.getString(R.string.list_load_more_failed)
        // The footer is then the only row, and it shows the load-failed text.
        waitFor { rv.adapter!!.itemCount == 1 && row(rv, 0).findViewById<TextView>(R.id.tvFooterText).text == failed }
        assertEquals(1, ShadowToast.shownToastCount())
        // The retry goes to a running backend, so the footer tap must bring the first page of 20
        // rows plus the footer.
        Backend.start()
        row(rv, 0).performClick()
        waitFor { rv.adapter!!.itemCount == 21 }
    }

    @Test
    fun gameTapRunsTuneFlowAndOpensUrl() {
        startAds()
        val a = open()
        val rv = list(a)
        waitFor { rv.adapter!!.itemCount == 21 }
        // Row 0 is game 20, so the sheet's flow must end at /play/20.
        row(rv, 0).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        idle(5_000) // 50 %: the rewarded ad
        watchAd(a, 0) // early close: stays at 50 %, toast; a tap on the bar retries
        idle(300)
        assertEquals("50%", sheet.findViewById<TextView>(R.id.tvLaunchPercent).text)
        assertEquals(a.getString(R.string.tune_ad_incomplete_toast), ShadowToast.getTextOfLatestToast())
        // The tap on the progress bar starts the ad again after the early close.
        sheet.findViewById<View>(R.id.tuneProgressTouch).performClick()
        watchAd(a)
        var opened: Intent? = null
        // getNextStartedActivity takes the intent off Robolectric's queue, so it is kept in opened
        // and not read twice.
        waitFor {
            idle(200)
            opened = shadowOf(a).nextStartedActivity
            opened != null
        }
        assertFalse(sheet.isShowing)
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals("http://127.0.0.1:${Backend.port}/play/20", opened!!.dataString)
    }

    @Test
    fun drawerEntriesShowTheirInformation() {
        val a = open()
        val contact = a.getString(R.string.user_center_service_contact)
        // Pairs each drawer entry with the exact message its dialog must show.
        for ((entry, info) in listOf(R.id.layoutAbout to "游戏驿站", R.id.layoutVersion to "1.0.0", R.id.layoutService to contact)) {
            // The drawer is opened again each round because tapping an entry closes it.
            a.findViewById<View>(R.id.tvNewsSettings).performClick()
            val drawer = ShadowDialog.getLatestDialog()
            drawer.findViewById<View>(entry).performClick()
            idle()
            assertFalse(drawer.isShowing)
            // The entry's dialog is now the latest one, and android.R.id.message is its message
            // view.
            assertEquals(info, ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        }
        // The cancel button must also close the drawer.
        a.findViewById<View>(R.id.tvNewsSettings).performClick()
        val drawer = ShadowDialog.getLatestDialog()
        drawer.findViewById<View>(R.id.btnUserCenterCancel).performClick()
        assertFalse(drawer.isShowing)
    }
}
