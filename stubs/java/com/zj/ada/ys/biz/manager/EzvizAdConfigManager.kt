// Stand-in for the splash SDK's store of remote ad config values.
package com.zj.ada.ys.biz.manager

object EzvizAdConfigManager {
    /** Integer config values by key, as the SDK's loader stores them (e.g. "adSkipButtonType"). */
    val config = HashMap<String, Int>()

    /** Shortest slide up, in dp, that a detector layout takes as a slide. */
    val adFlingMinDp: Int get() = getAdIntConfig("adFlingMinDp", 50)

    fun getAdIntConfig(key: String, default: Int): Int = config[key] ?: default
}
