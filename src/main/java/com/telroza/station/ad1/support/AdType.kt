package com.telroza.station.ad1.support

/** Ad kinds with the code AdRepository sends as adType; NONE when the SDK gave none. */
enum class AdType(val code: Int) {
    NONE(0),
    BANNER(1),
    INTERSTITIAL(2),
    FEED(3),
    REWARDED(4),
    SPLASH(5)
}
