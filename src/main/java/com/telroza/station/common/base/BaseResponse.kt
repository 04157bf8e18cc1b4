package com.telroza.station.common.base

/** The server envelope: code 200 means success. */
data class BaseResponse<T>(
    val code: Int = 0,
    val message: String? = null,
    val data: T? = null,
)
