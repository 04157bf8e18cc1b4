package com.telroza.station

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.cssky.adadapter.AdManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telroza.station.ad.AdSdkBootstrap
import com.telroza.station.ad.Config
import com.telroza.station.ad1.IntersTimer
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.common.DeviceIDManager
import com.telroza.station.launcher.Backend
import com.telroza.station.model.AD
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.security.Permission
import java.time.Duration

/** Shared test helpers: the stand-in backend's counters, the main looper, and view lookups. */
object TestSupport {
    /**
     * Puts back, as a new process has it, the state that outlives a test in this JVM: the backend up,
     * no config cached, the ad SDK not started, no timed interstitial, the OAID not asked yet.
     * Robolectric gives each test a new application and empty prefs.
     */
    fun freshProcess() {
        Backend.start()
        Config.setAdConfig(AD())
        AppDataManager.adData = null
        AppDataManager.setUserAdConfigs(null, null)
        IntersTimer.cancel()
        AdManager.init(RuntimeEnvironment.getApplication(), "", "", emptyMap()) // a blank app id: not started
        for (f in listOf("oaid", "oaidRequested")) DeviceIDManager::class.java.getDeclaredField(f)
            .apply { isAccessible = true }.set(null, if (f == "oaid") null else false)
    }

    /** Sets an ad config with a placement for every kind and starts the ad SDK on it, as the launch chain does. */
    fun startAds() {
        Config.setAdConfig(
            AD(
                adBool = true, appId = "test-app", appKey = "test-key", insertAdId = "inter-t",
                rewardPlacementId = "reward-t", feedPlacementId = "feed-t", splashAdId = "splash-t",
                bannerAdId = "banner-t"
            )
        )
        AdSdkBootstrap.start(RuntimeEnvironment.getApplication())
    }

    fun stats(): JsonObject =
        JsonParser.parseString(URL("http://127.0.0.1:${Backend.port}/stats").readText()).asJsonObject

    /** Lets [ms] of app time pass on the main looper. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets background replies reach the main looper until [cond] holds (10 s of real time at most). */
    fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Lets background replies land for [ms] of real time. */
    fun pump(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
    }

    fun all(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap { all(it) } ?: emptySequence())

    /** The full-window ad that the ad SDK stand-in lays over [a], if one shows. */
    fun overlay(a: Activity): View? =
        a.findViewById<ViewGroup>(android.R.id.content).children.firstOrNull { it.tag == AdManager.AD_TAG }

    fun closeAd(a: Activity) = overlay(a)!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()

    /** Waits for the rewarded ad over [a] (app time passes meanwhile), keeps it [ms] on screen, closes it. */
    fun watchAd(a: Activity, ms: Long = AdManager.REWARD_MS) {
        waitFor { overlay(a) != null || run { idle(100); false } }
        idle(ms)
        closeAd(a)
    }

    /** Runs [action] with System.exit blocked; gives "exit N" when the app asked to end the process. */
    fun exitAskedBy(action: () -> Unit): String? {
        val old = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        return try {
            action()
            null
        } catch (e: SecurityException) {
            e.message
        } finally {
            System.setSecurityManager(old)
        }
    }

    fun text(root: View, prefix: String): String =
        all(root).filterIsInstance<TextView>().map { it.text.toString() }.first { it.startsWith(prefix) }
}
