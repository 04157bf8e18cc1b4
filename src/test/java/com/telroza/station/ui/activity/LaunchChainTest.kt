package com.telroza.station.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.children
import com.cssky.adadapter.AdManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.telroza.station.ad.AdSdkBootstrap
import com.telroza.station.ad.Config
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.model.AD
import com.telroza.station.ui.main.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.Socket
import java.net.URL
import java.time.Duration

/** J1-J3: launch chain to the pre-ad page, the token check, the pre-ad page's count. */
@RunWith(RobolectricTestRunner::class)
class LaunchChainTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Test
    fun firstStartLogsInShowsSplashAdThenOpensPreAdPage() {
        val before = stats()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { overlay(splash) != null } // config, login, user info, then the splash ad
        assertTrue(SpUtil.getString(app, "TOKEN").orEmpty().isNotEmpty())
        assertEquals("official", SpUtil.getString(app, "KEY_CHANNEL"))
        assertEquals("1001", SpUtil.getString(app, "KEY_SUB_CHANNEL_ID"))
        assertEquals("7", AppDataManager.systemInfoData?.ad?.id)
        waitFor { stats()["behaviors"].asInt > before["behaviors"].asInt && stats()["openApp"].asInt > before["openApp"].asInt }
        assertEquals("gameAppStart", stats()["lastBehavior"].asJsonObject["triggerPoint"].asString)
        assertEquals(before["logins"].asInt + 1, stats()["logins"].asInt)
        overlay(splash)!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(SplashAdsActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra(SplashAdsActivity.EXTRA_INIT_ALL_CONFIG_SUCCESS, false))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun storedTokenIsCheckedAndARefusedOneLogsInAgain() {
        SpUtil.putString(app, "TOKEN", "forgotten-token")
        val before = stats()["logins"].asInt
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { overlay(first) != null }
        val token = SpUtil.getString(app, "TOKEN").orEmpty()
        assertNotEquals("forgotten-token", token)
        assertTrue(token.isNotEmpty())
        assertEquals(before + 1, stats()["logins"].asInt)
        // a second start: the stored token passes the check, no new login
        val second = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { overlay(second) != null }
        assertEquals(token, SpUtil.getString(app, "TOKEN"))
        assertEquals(before + 1, stats()["logins"].asInt)
    }

    @Test
    fun offlineSkipsPreAdPageAndOpensMainActivity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { overlay(splash) != null }
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(null)
        overlay(splash)!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
    }

    @Test
    fun preAdPageCountsOnlyFullyWatchedAdsThenOpensHome() {
        Config.setAdConfig(AD(id = "7", adBool = true, appId = "test-app", appKey = "k", rewardPlacementId = "reward-t"))
        AdSdkBootstrap.start(app)
        AppDataManager.adData = null
        val intent = Intent(app, SplashAdsActivity::class.java).putExtra(SplashAdsActivity.EXTRA_INIT_ALL_CONFIG_SUCCESS, true)
        val page = Robolectric.buildActivity(SplashAdsActivity::class.java, intent).setup().get()
        assertEquals("Watched 0 of 3", countText(page))
        // early close: no progress, a toast
        button(page).performClick()
        idle(1_000)
        overlay(page)!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
        idle(300)
        assertEquals("广告未完整观看", ShadowToast.getTextOfLatestToast())
        assertEquals("Watched 0 of 3", countText(page))
        for (k in 1..3) {
            button(page).performClick()
            idle(AdManager.REWARD_MS + 100)
            overlay(page)!!.findViewWithTag<View>(AdManager.CLOSE_TAG).performClick()
            idle(300)
            if (k < 3) assertEquals("Watched $k of 3", countText(page))
        }
        val next = shadowOf(page).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(next.getBooleanExtra("skipHomeInterstitial", false))
        assertEquals(1, SpUtil.getInt(app, "KEY_USER_LOOK_COUNT", 0))
    }

    private fun overlay(a: Activity): View? =
        a.findViewById<ViewGroup>(android.R.id.content).children.firstOrNull { it.tag == AdManager.AD_TAG }

    private fun all(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap { all(it) } ?: emptySequence())

    private fun countText(a: Activity) = all(a.window.decorView)
        .filterIsInstance<TextView>().map { it.text.toString() }.first { it.startsWith("Watched") }

    private fun button(a: Activity) = all(a.window.decorView).filterIsInstance<Button>().first()

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets background replies reach the main looper until [cond] holds. */
    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun stats(): JsonObject = JsonParser.parseString(URL("$BACKEND/stats").readText()).asJsonObject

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
