/*
 * Appends the headers that a request carries to an OkHttp Request.Builder: an optional token, the
 * JSON content type, channel and app identifiers, device identifiers and a device description.
 * Each call reads these values fresh from App, SpUtil, AppDataManager and the ID helpers.
 */
package com.telroza.station.data.api.config

import android.provider.Settings
import com.telroza.station.R
import com.telroza.station.ad.AdDeviceId
import com.telroza.station.ad1.App
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.common.DeviceIDManager
import java.net.URLEncoder
import okhttp3.Request

/**
 * 公共请求头构造：
 * - 动态头：按 AdDeviceId / SpUtil / AppDataManager 实时填，可能为空串
 * - umid：这里占位为空串
 */
object CommonHeaders {

    /**
     * 把公共 header 加到一个 Request.Builder 上。返回原 builder。
     */
    fun applyTo(builder: Request.Builder): Request.Builder {
        val ctx = App.applicationContext
        val token = SpUtil.getString(ctx, "TOKEN")
        // When no token is stored, satoken is left out entirely rather than sent empty.
        if (!token.isNullOrEmpty()) {
            builder.addHeader("satoken", token)
        }
        // Read once and sent under both imei and deviceId.
        val androidId = readAndroidId()

        // 通用静态头
        builder.addHeader("Content-Type", "application/json;charset=UTF-8")
        // addHeader appends rather than replaces, so applying this twice to the same builder sends
        // every header twice.
        builder.addHeader("subChannelId", App.subChannelId)
        // appName 用 URL 编码
        val appName = ctx.getString(R.string.app_name)
        // OkHttp rejects non-ASCII header values, so the name is URL-encoded; a space, for
        // example, becomes +.
        builder.addHeader("appName", URLEncoder.encode(appName, "UTF-8"))
        builder.addHeader("channel", App.channel)
        builder.addHeader("imei", androidId)
        builder.addHeader("oaid", AdDeviceId.getOaid() ?: "")
        builder.addHeader("umid", "")
        builder.addHeader("boxid", DeviceIDManager.getBoxId() ?: "")
        builder.addHeader("product_id", ctx.getString(R.string.product_id))
        // Falls back to "0" until a system config carrying an ad has been loaded into
        // AppDataManager.
        builder.addHeader("adId", AppDataManager.systemInfoData?.ad?.id ?: "0")

        // 设备信息
        builder.addHeader("appPackageName", App.packageName)
        builder.addHeader("deviceId", androidId)
        builder.addHeader("deviceBrand", android.os.Build.MANUFACTURER)
        builder.addHeader("deviceModel", android.os.Build.MODEL)
        // Both version headers are fixed literals, not read from the installed package.
        builder.addHeader("versionCode", "1")
        builder.addHeader("versionName", "1.0.0")
        return builder
    }

    @android.annotation.SuppressLint("HardwareIds")
    private fun readAndroidId(): String {
        val ctx = App.applicationContext
        // A null ANDROID_ID becomes an empty string.
        return Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
