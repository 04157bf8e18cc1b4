/*
 * Login body; only boxId is required, and every other field may be null.
 */
package com.telroza.station.data.model.remote.user

data class LoginRequest(
    val boxId: String,
    val oaid: String?,
    val umiId: String?,
    val deviceBrand: String?,
    val channel: String?,
    val deviceModel: String?,
    val loginType: String?,
    val adId: String?,
)
