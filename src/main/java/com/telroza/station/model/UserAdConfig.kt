package com.telroza.station.model

/** Per-user-kind ad switches (normal / member). */
data class UserAdConfig(
    val showBanner: Boolean? = null,
    val showNative: Boolean? = null,
)
