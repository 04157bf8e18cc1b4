/*
 * Drives MainActivity on a fixed 360x640 dp screen through the home list, the activate guide, the
 * launch and resource-search flows and the home interstitial, with ads started and the local
 * backend answering. Each test first picks whether the activate guide appears by setting a static
 * flag through reflection, and then whether the interstitial may show through the skip extra
 * passed to home. Dialogs are read with ShadowDialog.getLatestDialog straight after the tap that
 * opens them, so each step depends on the one before it. Flows that end in a process exit are run
 * inside exitAskedBy, which turns that exit into a returned string.
 */
package com.telroza.station.ui.main

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cssky.adadapter.AdManager
import com.telroza.station.R
import com.telroza.station.TestSupport.exitAskedBy
import com.telroza.station.TestSupport.freshProcess
import com.telroza.station.TestSupport.idle
import com.telroza.station.TestSupport.overlay
import com.telroza.station.TestSupport.startAds
import com.telroza.station.TestSupport.text
import com.telroza.station.TestSupport.waitFor
import com.telroza.station.TestSupport.watchAd
import com.telroza.station.databinding.ItemHomeAdBinding
import com.telroza.station.launcher.Backend
import com.telroza.station.model.HomeListItem
import com.telroza.station.widget.MaxHeightFrameLayout
import com.telroza.station.widget.bindAdInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J4-J7: the home list (splash ad on return from the background), the activate guide, the launch and resource-search flows, the home interstitial. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi") // the launcher's screen
class MainActivityTest {
    /**
     * A getter, because Robolectric gives each test a new application.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Every test starts the ads here; the guide and the interstitial are then chosen by each
        // test itself.
        freshProcess()
        startAds()
    }

    @Test
    fun listLoadsAfterErrorRetryPagesOnScrollAndFeedAdComesBack() {
        // The guide is marked as shown so that no guide dialog covers the list.
        guideShown(true)
        // Stopped before the home opens, so the first page load fails.
        Backend.stop()
        val c = home(skip = true)
        val a = c.get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        // The failed load puts the failure text in the footer; the toast is checked only for the
        // part of its format that comes before the argument.
        waitFor { footer(rv)?.findViewById<TextView>(R.id.tvFooterText)?.text == a.getString(R.string.list_load_more_failed) }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.list_load_failed_toast, "")))
        Backend.start()
        // With the backend back up, a tap on the footer retries, giving 23 items.
        footer(rv)!!.performClick()
        waitFor { rv.adapter!!.itemCount == 23 } // banner, ad info row, 20 games, footer
        idle(100)
        // Position 1 holds the ad info row.
        val adRow = ItemHomeAdBinding.bind(rv.findViewHolderForAdapterPosition(1)!!.itemView)
        assertEquals("Orbit Racers", adRow.tvAdTitle.text)
        // Only the name and version are given, so size and developer show as "--".
        adRow.bindAdInfo(HomeListItem.AdInfo("Orbit Racers", null, "Orbit Racers", appVersion = "3.2.0"))
        assertTrue(adRow.tvAdDetail.text.startsWith("应用名称：Orbit Racers | 应用版本：3.2.0 | 应用大小：-- | 开发者：--"))
        // Closing hides the ad row, and position 2 still holds the first game.
        adRow.ivAdClose.performClick()
        assertFalse(adRow.root.isShown)
        assertEquals("Star Raid", rv.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.tvEntryName).text)
        // Scrolling far down loads the next pages: 43 items with the footer, then 47 once 45 games
        // are loaded and the footer is gone.
        rv.scrollBy(0, 100_000)
        waitFor { rv.adapter!!.itemCount == 43 }
        idle(100)
        rv.scrollBy(0, 100_000)
        waitFor { rv.adapter!!.itemCount == 47 } // 45 games, no footer at the end
        rv.scrollToPosition(0) // the closed ad row's holder is bound again
        idle(100)
        // The ad row closed earlier shows again after being bound anew.
        assertTrue(rv.findViewHolderForAdapterPosition(1)!!.itemView.isShown)
        // a closed bottom feed ad is asked again on the return from the background, with the splash ad
        val feed = a.findViewById<MaxHeightFrameLayout>(R.id.layoutAdSdk)
        // The bottom container holds one feed ad view.
        assertEquals(1, feed.childCount)
        feed.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
        assertEquals(0, feed.childCount)
        val am = shadowOf(a.getSystemService(ActivityManager::class.java))
        // The process is marked as cached so that the stop counts as going to the background.
        am.setProcesses(listOf(RunningAppProcessInfo(a.packageName, 1, null).apply { importance = IMPORTANCE_CACHED }))
        c.pause().stop()
        // 1.1 s of app time passes in the background before the return.
        idle(1_100)
        c.restart().start().resume()
        idle(100)
        assertEquals(1, feed.childCount)
        // On return, the splash ad overlay shows text starting with "AD".
        assertEquals("AD Splash", text(overlay(a)!!, "AD"))
        // a feed ad taller than the cap is cut to it
        feed.addView(View(a), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, feed.maxHeightPx * 2))
        idle()
        assertEquals(feed.maxHeightPx, feed.height)
    }

    @Test
    fun activateGuideHoldsUntilAWatchedAdThenNeverAgain() {
        // Not shown yet, so this first home of the process shows the guide.
        guideShown(false)
        val a = home(skip = true).get()
        // 600 ms of app time lets the guide appear.
        idle(600)
        val guide = ShadowDialog.getLatestDialog()
        val need = a.getString(R.string.activate_need_ad_toast)
        // A touch off the card and the back key are both refused with the need-ad toast; the toast
        // is reset between them so the second check sees a new one.
        touchOutsideCard(guide, R.id.flActivateCard)
        assertEquals(need, ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        guide.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(need, ShadowToast.getTextOfLatestToast())
        val activate = guide.findViewById<View>(R.id.btnActivateNow)
        activate.performClick()
        watchAd(a, ms = 1_000) // early close
        idle(300)
        // An early close gives the cancel toast, leaves the guide open and stores nothing.
        assertEquals(a.getString(R.string.ad_cancel_unactivated_toast), ShadowToast.getTextOfLatestToast())
        assertTrue(guide.isShowing)
        assertFalse(activated())
        activate.performClick()
        watchAd(a)
        // A full watch closes the guide, shows the success toast and sets the activation flag in
        // prefs.
        waitFor { idle(100); !guide.isShowing }
        assertEquals(a.getString(R.string.activate_success_toast), ShadowToast.getTextOfLatestToast())
        assertTrue(activated())
        idle(1_500)
        assertNull(overlay(a)) // came from the pre-ad page: no home interstitial
        // a second home in this process: no guide, and the interstitial comes after 1 s
        val b = home(skip = false).get()
        // After 600 ms no dialog is showing, because the flag keeps the guide from coming back.
        idle(600)
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        // 1.1 s after the home opened, the interstitial is on screen.
        idle(500)
        assertNotNull(overlay(b))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the progress bar is drawn for real
    fun launchFlowStopsAtHalfOnEarlyCloseRetriesFromBarThenOpensSearch() {
        // The guide is marked as shown so that the tap reaches the list.
        guideShown(true)
        val a = home(skip = true).get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount > 2 }
        idle(100)
        // A tap on position 0 starts the launch flow.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val loading = ShadowDialog.getLatestDialog()
        val percent = loading.findViewById<TextView>(R.id.tvLaunchPercent)
        // The ad is closed after 1 s, so after 2 s the incomplete toast shows and the progress
        // stays at 50%.
        watchAd(a, ms = 1_000)
        idle(2_000)
        assertEquals(a.getString(R.string.launch_ad_incomplete_toast), ShadowToast.getTextOfLatestToast())
        assertEquals("50%", percent.text)
        val bar = loading.findViewById<ProgressBar>(R.id.progressLaunch) // the fill up to half, the track after it
        // The bar is drawn into a bitmap: a pixel at a quarter of the width has the fill colour
        // and one at three quarters has the track colour, which matches 50%.
        val bmp = Bitmap.createBitmap(bar.width, bar.height, Bitmap.Config.ARGB_8888).also { bar.draw(Canvas(it)) }
        assertEquals(a.getColor(R.color.color_launch_fill), bmp.getPixel(bar.width / 4, bar.height / 2))
        assertEquals(a.getColor(R.color.color_launch_track), bmp.getPixel(bar.width * 3 / 4, bar.height / 2))
        // A tap on the bar area tries the ad again; a full watch takes the progress to 100% with
        // the done toast.
        loading.findViewById<View>(R.id.launchProgressTouch).performClick()
        watchAd(a)
        waitFor { idle(100); percent.text == "100%" }
        assertEquals(a.getString(R.string.launch_deploy_done_toast), ShadowToast.getTextOfLatestToast())
        idle(500)
        assertFalse(loading.isShowing)
        // Together with the 500 ms before, the search dialog has not appeared 4.5 s after 100%,
        // and it has appeared by 5.5 s.
        idle(4_000)
        assertNull(ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etSearchKeyword))
        idle(1_000)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.etSearchKeyword))
    }

    @Test
    fun resourceSearchWidensToDialog6WhoseButtonEndsTheProcess() {
        guideShown(true)
        val a = home(skip = true).get()
        // The resource entry opens the search dialog; starting with no keyword gives the
        // need-keyword toast.
        a.findViewById<View>(R.id.layoutMoreResource).performClick()
        val search = ShadowDialog.getLatestDialog()
        search.findViewById<View>(R.id.btnSearchStart).performClick()
        assertEquals(a.getString(R.string.search_need_keyword_toast), ShadowToast.getTextOfLatestToast())
        val field = search.findViewById<EditText>(R.id.etSearchKeyword)
        // 26 letters against a limit of 20: the length filter keeps "abcdefghijklmnopqrst" and,
        // since it cut the input, runs onExceed, which shows the max-length toast.
        field.setText("abcdefghijklmnopqrstuvwxyz")
        assertEquals("abcdefghijklmnopqrst", field.text.toString())
        assertEquals(a.getString(R.string.search_max_length_toast), ShadowToast.getTextOfLatestToast())
        // "dragon" fits within the limit, so starting closes the search and opens the searching
        // loading dialog with the keyword in its title.
        field.setText("dragon")
        search.findViewById<View>(R.id.btnSearchStart).performClick()
        assertFalse(search.isShowing)
        val loading = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.searching_title_format, "dragon"), loading.findViewById<TextView>(R.id.tvLaunchTitle).text)
        watchAd(a)
        waitFor { idle(100); !loading.isShowing }
        val result = ShadowDialog.getLatestDialog()
        // Widening runs a second loading dialog with its own ad, and then the final dialog, whose
        // button asks for exit status 1.
        result.findViewById<View>(R.id.btnResultWiden).performClick()
        val widen = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.widen_searching_title_format, "dragon"), widen.findViewById<TextView>(R.id.tvLaunchTitle).text)
        watchAd(a)
        waitFor { idle(100); !widen.isShowing }
        val fix = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.search_fix_title), fix.findViewById<TextView>(R.id.tvFixTitle).text)
        assertEquals("exit 1", exitAskedBy { fix.findViewById<View>(R.id.btnFixKnow).performClick() })
    }

    @Test
    fun homeInterstitialWaitsWhileAFlowIsBusy() {
        guideShown(true)
        // skip false lets the home interstitial come after 1 s.
        val a = home(skip = false).get()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        idle(100)
        // The tap at 100 ms starts the flow before the interstitial is due.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // launch flow before the 1 s
        val loading = ShadowDialog.getLatestDialog()
        // At 1.6 s there is still no overlay, because the loading dialog is open.
        idle(1_500)
        assertNull(overlay(a))
        // A touch off the card closes the loading dialog with the paused toast, and the held
        // interstitial follows within 100 ms.
        touchOutsideCard(loading, R.id.tvLaunchTitle)
        assertFalse(loading.isShowing)
        assertEquals(a.getString(R.string.launch_paused_toast), ShadowToast.getTextOfLatestToast())
        idle(100)
        assertNotNull(overlay(a))
    }

    /** Sets whether this process has shown the activate guide (the first home of a process shows it). */
    private fun guideShown(shown: Boolean) = MainActivity::class.java.getDeclaredField("activateGuideShownThisLaunch")
        .apply { isAccessible = true }.setBoolean(null, shown)

    /** Home opened the way the pre-ad page ([skip]) or the launch chain opens it. */
    private fun home(skip: Boolean): ActivityController<MainActivity> = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRA_SKIP_HOME_INTERSTITIAL, skip)
    ).setup()

    private fun footer(rv: RecyclerView): View? {
        // idle(0) runs pending layout and binding before the holder is read; the result is null
        // when the last position is not laid out.
        idle(0)
        return rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1)?.itemView
    }

    /**
     * Reads the activation flag that a fully watched guide ad stores.
     */
    private fun activated() =
        app.getSharedPreferences("pref_activate_guide", Context.MODE_PRIVATE).getBoolean("assist_activated", false)

    /** A touch on the dialog's full-window root, off its card (found from the card's view [inCard]). */
    private fun touchOutsideCard(d: Dialog, inCard: Int) {
        // Climbs from a view in the card to the direct child of the content view, the dialog's
        // full-window root.
        var v = d.findViewById<View>(inCard)
        while ((v.parent as View).id != android.R.id.content) v = v.parent as View
        // A down event at (2, 2) near the root's top-left corner, a point away from the card.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2f, 2f, 0))
    }
}
