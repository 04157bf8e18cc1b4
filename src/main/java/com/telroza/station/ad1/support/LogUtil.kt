/*
 * Passes debug, info, warning and error messages, each with an optional throwable, straight to
 * android.util.Log under the caller's tag.
 */
package com.telroza.station.ad1.support

import android.util.Log

object LogUtil {
    fun d(tag: String, msg: String, tr: Throwable? = null) { Log.d(tag, msg, tr) }
    fun i(tag: String, msg: String, tr: Throwable? = null) { Log.i(tag, msg, tr) }
    fun w(tag: String, msg: String, tr: Throwable? = null) { Log.w(tag, msg, tr) }
    fun e(tag: String, msg: String, tr: Throwable? = null) { Log.e(tag, msg, tr) }
}
