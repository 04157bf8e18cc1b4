package com.telroza.station.ad1.support

import com.telroza.station.model.AD

/** The ad part of the server's system config, as cached in [AppDataManager]. */
data class AdSystemInfo(val ad: AD?)
