/*
 * Calls UserRepository against the local backend and then reads what the backend last received
 * from its stats endpoint, checking the common headers, the device ids in both header and body,
 * and the values the calls store in SharedPreferences. The box id is created on the first ask and
 * kept afterwards, and the OAID is compared with the value the device-id SDK saved in its own
 * preferences. The second test briefly puts an HttpServer on the backend's port to produce a bare
 * answer and a failed HTTP status, and restarts the backend in finally so later tests find it
 * running.
 */
package com.telroza.station.data

import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpServer
import com.telroza.station.TestSupport.freshProcess
import com.telroza.station.TestSupport.stats
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.common.DeviceIDManager
import com.telroza.station.data.exception.ApiException
import com.telroza.station.data.repository.UserRepository
import com.telroza.station.launcher.Backend
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

/** J11, J12: the common headers, the answer rules and the device ids, through the repositories. */
@RunWith(RobolectricTestRunner::class)
class NetworkLayerTest {
    /**
     * A getter, because Robolectric gives each test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val repo = UserRepository()

    @Before
    fun setUp() = freshProcess()

    @Test
    fun loginCarriesDeviceIdsAndCommonHeadersAndStoresItsValues() = runBlocking {
        // Non-null on the very first ask, before any login has taken place.
        val box = DeviceIDManager.getBoxId()!!
        assertEquals(box, DeviceIDManager.getBoxId()) // made once, kept
        val data = repo.login("", "7")
        // Read after the login, because the OAID is only requested during that call.
        val sdkOaid = app.getSharedPreferences("standin_mdid", 0).getString("oaid", null)!!
        // A var, so the headers can be swapped for those of the next request.
        var (path, h, body) = last()
        assertEquals("login/new/login", path)
        assertNull(h["satoken"]) // none stored yet
        assertEquals("%E6%B8%B8%E6%88%8F%E9%A9%BF%E7%AB%99", h["appName"].asString) // 游戏驿站, URL-encoded
        assertEquals("official", h["channel"].asString)
        assertEquals("0", h["subChannelId"].asString)
        assertEquals(sdkOaid, h["oaid"].asString)
        assertEquals(sdkOaid, body["oaid"].asString)
        assertEquals(box, h["boxid"].asString)
        assertEquals(box, body["boxId"].asString)
        // Login stores risk status "0" and the same box id that was sent.
        assertEquals("0", SpUtil.getString(app, "RISK_STATUS"))
        assertEquals(box, SpUtil.getString(app, "BOX_ID"))
        // A sub-channel id written after the login shows up in the very next request's headers.
        SpUtil.putString(app, "KEY_SUB_CHANNEL_ID", "1001")
        repo.findUserInfo()
        h = last().second
        // The token returned by the login is sent as satoken from then on.
        assertEquals(data.token, h["satoken"].asString)
        assertEquals("1001", h["subChannelId"].asString)
    }

    @Test
    fun nonOkAnswersBecomeApiExceptionAndTheTokenCheckReadsABareAnswer() = runBlocking {
        // A token the backend does not know makes findUserInfo fail, and the backend's code and
        // message become the ApiException's code and msg.
        SpUtil.putString(app, "TOKEN", "unknown")
        // Set beforehand so the later check can show that an answer lacking riskStatus leaves the
        // stored value untouched.
        SpUtil.putString(app, "RISK_STATUS", "9")
        val e = assertThrows(ApiException::class.java) { runBlocking { repo.findUserInfo() } }
        assertEquals(401 to "token invalid", e.code to e.msg)
        // a bare answer, and a failed HTTP status, from a stand-in on the backend's port
        Backend.stop()
        val fake = HttpServer.create(InetSocketAddress("127.0.0.1", Backend.port), 0)
        fake.createContext("/") { x ->
            val bare = x.requestURI.path.endsWith("loginValidAndUmid")
            val out = (if (bare) """{"valid":true}""" else "{}").toByteArray()
            x.sendResponseHeaders(if (bare) 200 else 503, out.size.toLong())
            x.responseBody.use { it.write(out) }
        }
        fake.start()
        try {
            // loginValid reads the bare object directly, with no wrapping envelope around it.
            assertTrue(repo.loginValid().valid)
            assertEquals("9", SpUtil.getString(app, "RISK_STATUS")) // no riskStatus in the answer: kept
            // A 503 status with an empty body still becomes an ApiException carrying code 503.
            assertEquals(503, assertThrows(ApiException::class.java) { runBlocking { repo.getBalance() } }.code)
        } finally {
            // The fake server is stopped first so that the backend can bind the port again.
            fake.stop(0)
            Backend.start()
        }
    }

    /**
     * Returns the path, headers and body of the request the backend received most recently.
     */
    private fun last(): Triple<String, JsonObject, JsonObject> =
        stats()["lastRequest"].asJsonObject.let { Triple(it["path"].asString, it["headers"].asJsonObject, it["body"].asJsonObject) }
}
