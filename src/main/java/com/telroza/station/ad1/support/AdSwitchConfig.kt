package com.telroza.station.ad1.support

import com.telroza.station.model.UserAdConfig

/** Which ad forms a user group may see. */
data class AdSwitchConfig(val showBanner: Boolean, val showNative: Boolean)

/** Only an explicit false from the server turns a form off. */
fun UserAdConfig.toAdSwitchConfig() = AdSwitchConfig(showBanner != false, showNative != false)
