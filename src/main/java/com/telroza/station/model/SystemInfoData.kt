/*
 * Config answer holder: a sys block with ad settings and per-user-kind switches, plus pre-ad page
 * content.
 */
package com.telroza.station.model

/** system/getAllConfiguration data. */
data class SystemInfoData(
    val sys: Sys? = null,
    val advertisement: AdData? = null,
) {
    data class Sys(
        val ad: AD? = null,
        val userAdConfigNormal: UserAdConfig? = null,
        val userAdConfigMember: UserAdConfig? = null,
    )
}
