/*
 * Login result: token, risk fields, channel ids and the umInit flag; missing fields default to
 * empty or false.
 */
package com.telroza.station.data.model.remote.user

data class LoginData(
    val token: String = "",
    val riskId: String? = null,
    val riskStatus: String = "",
    val channelId: String? = null,
    val subChannelId: String? = null,
    val umInit: Boolean = false,
)
