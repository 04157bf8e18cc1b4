package com.telroza.station.data.model.remote.user

/** Token check answer; valid = false asks for a fresh login. */
data class LoginValidAndUmidData(val valid: Boolean = false)
