package com.telroza.station.data.exception

/** A business or HTTP failure with its code (server code, or HTTP status). */
class ApiException(val code: Int, message: String?) : RuntimeException(message) {
    val msg: String get() = message.orEmpty()
}
