/*
 * Drives the app by hand under Robolectric. run() starts the backend and the launcher activity,
 * then reads one command per line from standard input and applies it to a simulated device. Open
 * activities are kept as controllers in stack, the front one last: open() pushes one, and follow()
 * turns started-activity intents into new entries and removes finished ones. After each command,
 * settle() advances the main looper and follow() prints what changed. find() locates views by
 * resource entry name or text for tap, type and scroll, searching overlaid ads first, then the top
 * dialog or activity.
 */
package com.telroza.station.launcher

import android.app.Activity
import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cssky.adadapter.AdManager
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
import java.io.File
import java.time.Duration

/**
 * The device's part of the README's start command (not a test): starts the stand-in backend and
 * the manifest's launcher activity under Robolectric, then takes commands from standard input.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers in launch order, the front one last; only entries in this list get lifecycle
     * calls from this class.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * How many toasts have already been printed, so follow() prints only when the count grows.
     */
    private var toasts = 0
    /**
     * Dialogs that were showing at the previous follow(), so that only newly shown ones are
     * printed.
     */
    private var dialogs = emptySet<Dialog>()

    /** Whether the Home key sent the app to the background; its process is then no longer visible to ActivityManager. */
    private var background = false
        set(on) {
            field = on
            // Replaces the process list that ActivityManager reports with the app's own process:
            // cached while in the background, foreground otherwise.
            shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
                RunningAppProcessInfo(app.packageName, android.os.Process.myPid(), arrayOf(app.packageName)).apply {
                    importance = if (on) RunningAppProcessInfo.IMPORTANCE_CACHED else RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                }))
        }

    @Test
    fun run() {
        Backend.start()
        Runtime.getRuntime().addShutdownHook(Thread { println("[process ended]") })
        launch()
        print("> ")
        val input = System.`in`.bufferedReader()
        while (true) {
            // End of input ends the loop just as quit does.
            val line = input.readLine()?.trim() ?: break
            // Appending "" ensures a second element, so "tap" gives ("tap", "") and "type name
            // hello world" gives ("type", "name hello world"); type splits again, so its text may
            // contain spaces.
            val (cmd, arg) = (line.split(" ", limit = 2) + "").let { it[0] to it[1] }
            // A RuntimeException, such as a NumberFormatException from "wait x", is printed and
            // the loop goes on; any other throwable ends run().
            try { when (cmd) {
                "" -> {}
                "quit" -> break
                "launch" -> launch()
                "scroll" -> (find(arg) as? RecyclerView)?.scrollBy(0, 100_000) ?: println("no list $arg")
                "screen" -> screen()
                "tap" -> tap(arg)
                "type" -> (arg.split(" ", limit = 2) + "").let { (id, text) ->
                    (find(id) as? EditText)?.setText(text) ?: println("no field $id")
                }
                "back" -> back()
                "home" -> home()
                "wait" -> settle(arg.toLong())
                "shot" -> shot(arg)
                else -> println("commands: screen, tap ID-OR-TEXT, type ID TEXT, scroll ID, back, home, wait MS, shot FILE.png, launch, quit")
            } } catch (e: RuntimeException) { println("[error] $e") }
            // settle(0) makes one round: due tasks, 15 ms of real time, then follow(), so each
            // command's effects are printed before the next prompt.
            settle(0)
            print("> ")
        }
    }

    /** Starts the app as its launcher icon does: brings its activities back from the background, or starts it anew. */
    private fun launch() {
        val c = stack.lastOrNull()
        when {
            // With no activity yet, the manifest's launch intent is opened; a missing launch
            // intent throws.
            c == null -> open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
            // The top activity is restarted and resumed only when Home has put the app in the
            // background.
            background -> { c.restart().resume(); println("[activity] ${c.get().javaClass.simpleName} back from the background") }
            else -> println("[activity] ${c.get().javaClass.simpleName} is already in front")
        }
        // Cleared in every case, which also sets the reported importance back to foreground.
        background = false
        settle(0)
    }

    /** Presses the Home key: the top activity is paused and stopped, the app goes to the background. */
    private fun home() {
        // Returns early when no activity is open or the app is already in the background.
        val c = stack.lastOrNull()?.takeIf { !background } ?: return println("no activity in front")
        c.pause().stop()
        background = true
        println("[background] ${c.get().javaClass.simpleName} stopped; launch brings it back")
    }

    private fun top(): Activity? = stack.lastOrNull()?.get()

    /** The showing dialogs of the activity on top, the last one on top. */
    private fun dialogs(): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && (it.ownerActivity ?: top()) === top() }

    /**
     * The last showing dialog, which tap and back address first; a dialog with no owner activity
     * counts as the top activity's.
     */
    private fun topDialog(): Dialog? = dialogs().lastOrNull()

    private fun open(intent: android.content.Intent) {
        // An intent without a component, that is an implicit one, is only printed and opens
        // nothing.
        val cls = intent.component?.className?.let { Class.forName(it) as Class<out Activity> }
        if (cls == null) return println("[intent] ${intent.action} ${intent.data ?: ""}")
        // The previous front activity is paused and stopped before the new one is set up, as
        // happens when a new activity covers it.
        stack.lastOrNull()?.pause()?.stop()
        // setup() takes the activity through create, start, post-create, resume and visible.
        stack += Robolectric.buildActivity(cls, intent).setup()
        println("[activity] ${cls.simpleName}")
    }

    /** Lets [ms] of app time pass in small steps, with real time for the network in between. */
    private fun settle(ms: Long) {
        var left = ms
        do {
            // settle(120) runs rounds of 50, 50 and 20 ms, each followed by 15 ms of real sleep.
            val step = minOf(left, 50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            // Real time lets work on other threads post its results, which the following idle()
            // then runs.
            Thread.sleep(15)
            shadowOf(Looper.getMainLooper()).idle()
            follow()
            left -= step
        } while (left > 0)
    }

    private fun follow() {
        while (true) {
            // Drains every started intent, so a chain of startActivity calls opens each activity
            // in order.
            shadowOf(app).nextStartedActivity?.let { open(it) } ?: break
        }
        // filter copies the list first, so stack can change inside the loop.
        for (c in stack.filter { it.get().isFinishing }) {
            println("[finished] ${c.get().javaClass.simpleName}")
            // Only the front activity still needs pause and stop, because open() stopped the
            // others; after it is removed, the new front one is started and resumed.
            val wasTop = c === stack.last()
            stack.remove(c)
            if (wasTop) c.pause().stop()
            c.destroy()
            if (wasTop) stack.lastOrNull()?.start()?.resume()
            if (stack.isEmpty()) println("[no activity: the app is in the background; launch starts it again]")
        }
        // If several toasts appeared in one round, only the latest text is printed.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount()
            println("[toast] ${ShadowToast.getTextOfLatestToast()}")
        }
        val now = ShadowDialog.getShownDialogs().filter { it.isShowing }.toSet()
        (now - dialogs).forEach { d -> println("[dialog] ${texts(d.window!!.decorView).take(4).joinToString(" | ")}") }
        dialogs = now
    }

    /**
     * Invisible subtrees are skipped entirely.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun screen() {
        top()?.let { println("activity ${it.javaClass.simpleName}"); dump(it.window.decorView, 1) }
        dialogs().forEach {
            println("dialog ${it.javaClass.simpleName}"); dump(it.window!!.decorView, 1)
        }
    }

    /**
     * Resource ids carry a package in their top byte, so ids with a zero top byte, such as
     * generated ones, get no name; an id the resources cannot name also gives null.
     */
    private fun idName(v: View): String? =
        if (v.id == View.NO_ID || v.id ushr 24 == 0) null else runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull()

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = idName(v)
        val text = (v as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        // A view with neither id nor text is not printed, but its children still are, indented one
        // level deeper.
        if (id != null || text != null) println("  ".repeat(depth) + "${id ?: "-"} ${v.javaClass.simpleName}" + (text?.let { " \"$it\"" } ?: ""))
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }

    /** Where a view is looked for: the ads laid over the window (they lie above all), then the top dialog or, when none shows, the activity. */
    private fun roots(): List<View> =
        (top()?.findViewById<ViewGroup>(android.R.id.content)?.let { c -> (0 until c.childCount).map(c::getChildAt) }
            ?.filter { it.tag == AdManager.AD_TAG } ?: emptyList()) +
            listOfNotNull(topDialog()?.window?.decorView ?: top()?.window?.decorView)

    /**
     * For each root in turn, an exact entry name wins over exact text, and exact text wins over a
     * case-insensitive substring. The first root with any match ends the search, so an overlaid ad
     * beats the dialog below it. For "ok", a "OK" button is found only by the third rule, and so
     * is "Look" if it comes first in tree order.
     */
    private fun find(key: String): View? {
        fun all(v: View): List<View> = if (v.visibility != View.VISIBLE) emptyList()
        else listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
        for (root in roots()) {
            val views = all(root)
            (views.firstOrNull { idName(it) == key }
                ?: views.firstOrNull { (it as? TextView)?.text?.toString() == key }
                ?: views.firstOrNull { (it as? TextView)?.text?.contains(key, true) == true })?.let { return it }
        }
        return null
    }

    /** A finger down and up at (x, y) of a window, as the touch screen sends it. */
    private fun touch(window: (MotionEvent) -> Boolean, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events share one down time, and each is recycled after dispatch.
            MotionEvent.obtain(t, t, action, x, y, 0).let { window(it); it.recycle() }
        }
    }

    private fun tap(key: String) {
        val dialog = topDialog()
        if (key == "outside") {
            dialog ?: return println("no dialog")
            // a full-window dialog is touched in its corner, any other just outside its window
            val full = dialog.window!!.decorView.width >= top()!!.window.decorView.width
            return touch(dialog::dispatchTouchEvent, if (full) 2f else -10f, if (full) 2f else -10f)
        }
        val v = find(key) ?: return println("nothing named $key")
        // The touch goes to the view's centre in window coordinates.
        val xy = IntArray(2).also { v.getLocationInWindow(it) }
        val window: (MotionEvent) -> Boolean =
            if (dialog != null && v.rootView === dialog.window!!.decorView) dialog::dispatchTouchEvent else top()!!::dispatchTouchEvent
        touch(window, xy[0] + v.width / 2f, xy[1] + v.height / 2f)
    }

    private fun back() {
        val dialog = topDialog()
        val t = SystemClock.uptimeMillis()
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val e = KeyEvent(t, t, action, KeyEvent.KEYCODE_BACK, 0)
            // dispatchKeyEvent returns a non-null Boolean, so the activity gets the key only when
            // no dialog shows.
            dialog?.dispatchKeyEvent(e) ?: top()?.dispatchKeyEvent(e)
        }
    }

    private fun shot(file: String) {
        // Draws the first root: an overlaid ad if there is one, else the top dialog's or the
        // activity's window. A zero-sized view makes createBitmap throw, which run() prints.
        val v = roots().firstOrNull() ?: return
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        // The quality argument does not matter for lossless PNG.
        File(file).outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[shot] $file ${v.width}x${v.height}")
    }
}
