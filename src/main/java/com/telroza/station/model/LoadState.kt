package com.telroza.station.model

/** List footer state; NO_MORE when the last page is in. */
enum class LoadState { IDLE, LOADING, FAILED, NO_MORE }
