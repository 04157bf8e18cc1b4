/*
 * Reads and writes strings, ints and booleans in one private preferences file. Every accessor
 * reaches that file through the application context, so any Context argument works.
 */
package com.telroza.station.ad1.support

import android.content.Context
import android.content.SharedPreferences

/** The app's one SharedPreferences file. */
object SpUtil {
    private const val FILE = "app_sp"

    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getString(ctx: Context, key: String, default: String? = null): String? = sp(ctx).getString(key, default)
    /**
     * apply() writes in the background, but the in-memory copy updates at once, so a read right
     * after a put in the same process sees the new value.
     */
    fun putString(ctx: Context, key: String, value: String?) = sp(ctx).edit().putString(key, value).apply()
    fun getInt(ctx: Context, key: String, default: Int = 0): Int = sp(ctx).getInt(key, default)
    fun putInt(ctx: Context, key: String, value: Int) = sp(ctx).edit().putInt(key, value).apply()
    fun getBoolean(ctx: Context, key: String, default: Boolean = false): Boolean = sp(ctx).getBoolean(key, default)
    fun putBoolean(ctx: Context, key: String, value: Boolean) = sp(ctx).edit().putBoolean(key, value).apply()
}
