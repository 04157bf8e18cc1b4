package com.telroza.station.ad1.support

import com.telroza.station.ad1.App
import com.telroza.station.model.AdData

/** In-memory cache of the launch config: ad ids, pre-ad page data and the per-user ad switches. */
object AppDataManager {
    @Volatile
    var systemInfoData: AdSystemInfo? = null

    @Volatile
    var adData: AdData? = null

    private var normalConfig: AdSwitchConfig? = null
    private var memberConfig: AdSwitchConfig? = null

    const val KEY_DEBUG_FORCE_MAIN = "DEBUG_FORCE_MAIN_ACTIVITY"

    fun setUserAdConfigs(normal: AdSwitchConfig?, member: AdSwitchConfig?) {
        normalConfig = normal
        memberConfig = member
    }

    /** Members (isVip) follow the member switches, others the normal ones; no config shows ads. */
    fun isShowBanner(isVip: Boolean): Boolean = configFor(isVip)?.showBanner ?: true

    fun isShowNative(isVip: Boolean): Boolean = configFor(isVip)?.showNative ?: true

    private fun configFor(isVip: Boolean) = if (isVip) memberConfig else normalConfig

    /** Debug switch stored under [KEY_DEBUG_FORCE_MAIN]: launch skips the pre-ad page. */
    val isDebugForceMainActivityEnabled: Boolean
        get() = SpUtil.getBoolean(App.applicationContext, KEY_DEBUG_FORCE_MAIN, false)
}
