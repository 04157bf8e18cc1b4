package com.telroza.station.ui.main

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.telroza.station.R
import com.telroza.station.TestSupport.all
import com.telroza.station.TestSupport.exitAskedBy
import com.telroza.station.TestSupport.freshProcess
import com.telroza.station.TestSupport.idle
import com.telroza.station.TestSupport.startAds
import com.telroza.station.TestSupport.waitFor
import com.telroza.station.TestSupport.watchAd
import com.telroza.station.data.GameTuneOptionsProvider
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** J8: a home list item → tune loading (ad at 50 %) → options sheet from the game's script, or the
 *  local panel for a game without one → init loading (ad at 50 %) → dialog 9, whose button ends the process. */
@RunWith(RobolectricTestRunner::class)
class GameTuneFlowTest {
    @Before
    fun setUp() {
        freshProcess()
        startAds()
    }

    @Test
    fun listItemRunsTuneThenInitToDialog9WhoseButtonEndsTheProcess() {
        val a = home()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount > 20 }
        tap(rv, 4, "Turbo Drift") // banner, ad row, then the games: Turbo Drift is the third
        val tune = ShadowDialog.getLatestDialog()
        assertEquals("正在优化Turbo Drift", tune.findViewById<TextView>(R.id.tvLaunchTitle).text)
        waitFor { tune.findViewById<ImageView>(R.id.ivTuneGameIcon).drawable is BitmapDrawable } // the game's icon
        watchAdThenWaitFor(a) { !tune.isShowing }
        val sheet = ShadowDialog.getLatestDialog()
        // the racing script's groups, not the local fallback's
        assertEquals(listOf("Low", "High", "Off", "On", "Tilt", "Buttons", "Slider"), options(sheet))
        all(sheet.window!!.decorView).first { it is Button && it.text == a.getString(R.string.tune_options_start) }.performClick()
        val init = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.init_loading_title_format, "Turbo Drift"), init.findViewById<TextView>(R.id.tvLaunchTitle).text)
        watchAdThenWaitFor(a) { !init.isShowing }
        val fix = ShadowDialog.getLatestDialog()
        assertEquals(a.getString(R.string.init_fix_title), fix.findViewById<TextView>(R.id.tvFixTitle).text)
        assertEquals("exit 1", exitAskedBy { fix.findViewById<View>(R.id.btnFixKnow).performClick() })
    }

    @Test
    fun gameWithoutScriptGetsTheLocalPanel() {
        val a = home()
        val rv = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { rv.adapter!!.itemCount == 23 }
        rv.scrollBy(0, 100_000)
        waitFor { rv.adapter!!.itemCount == 43 }
        idle(100)
        rv.scrollBy(0, 100_000)
        waitFor { rv.adapter!!.itemCount == 47 }
        tap(rv, 42, "Bubble Pop") // a casual game: the backend has no script for it
        val tune = ShadowDialog.getLatestDialog()
        watchAdThenWaitFor(a) { !tune.isShowing }
        val local = GameTuneOptionsProvider.resolve("Bubble Pop").groups.flatMap { it.options }
        assertEquals(local, options(ShadowDialog.getLatestDialog()))
    }

    private fun home(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_SKIP_HOME_INTERSTITIAL, true)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Brings the list to [position] and taps the row of [game] (the activate guide may show meanwhile). */
    private fun tap(rv: RecyclerView, position: Int, game: String) {
        rv.scrollToPosition(position)
        idle(600)
        rv.findContainingItemView(all(rv).first { it is TextView && it.text == game })!!.performClick()
    }

    private fun options(sheet: Dialog) =
        all(sheet.window!!.decorView).filterIsInstance<RadioButton>().map { it.text.toString() }.toList()

    /** Lets the loading reach 50 %, watches the rewarded ad through, then waits for [done]. */
    private fun watchAdThenWaitFor(a: Activity, done: () -> Boolean) {
        idle(5_000)
        watchAd(a)
        waitFor { idle(100); done() }
    }
}
