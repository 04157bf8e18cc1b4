package com.telroza.station.ad1.support

import android.os.Handler
import android.os.Looper

/** Shared handler of the main looper: delayed reports, watchdogs and settle polling. */
val mainHandler = Handler(Looper.getMainLooper())
