package com.telroza.station.launcher

import com.telroza.station.R
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.Socket
import java.net.URI

/**
 * Runs the stand-in backend (stubs/backend/server.py) on the port that the app's base URL setting
 * names; its request log goes to target/backend.log. Used by the launcher and the tests.
 */
object Backend {
    private var process: Process? = null

    val port: Int get() = URI(RuntimeEnvironment.getApplication().getString(R.string.base_url)).port

    private fun up() = runCatching { Socket("127.0.0.1", port).close() }.isSuccess

    /** Starts the backend unless one already answers on the port. */
    fun start() {
        if (up()) return
        process = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "$port")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(File("target/backend.log")))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        repeat(100) { if (up()) return; Thread.sleep(50) }
        error("backend did not start on port $port")
    }

    /** Stops the backend this JVM started; its tokens and records are forgotten. */
    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
        repeat(100) { if (!up()) return; Thread.sleep(50) }
    }
}
