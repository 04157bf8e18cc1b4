package com.telroza.station.launcher

import android.content.Context
import com.telroza.station.R
import java.io.File
import java.net.Socket
import java.net.URI

/**
 * Runs the stand-in backend (stubs/backend/server.py) on the port that the app's base URL setting
 * names; its request log goes to target/backend.log. Used by the launcher and the tests.
 */
object Backend {
    private var process: Process? = null

    fun port(context: Context): Int = URI(context.getString(R.string.base_url)).port

    fun start(context: Context) {
        if (process?.isAlive == true) return
        val port = port(context)
        process = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "$port")
            .redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(File("target/backend.log")))
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
        repeat(100) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(50)
        }
        error("backend did not start on port $port")
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
        process = null
    }
}
