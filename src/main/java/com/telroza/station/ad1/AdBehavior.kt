/*
 * Lists the ad lifecycle events with numeric codes 1–6 and Chinese labels. fromType maps a code
 * back to its entry, or returns null when no entry matches.
 */
package com.telroza.station.ad1

enum class AdBehavior(val type: Int, val desc: String) {
    AD_REQUEST(1, "广告请求"),
    AD_SHOW(2, "广告展示"),
    AD_SKIP(3, "广告跳过"),
    AD_CLOSE(4, "广告关闭"),
    AD_CLICK(5, "广告点击"),
    AD_LOAD_FAIL(6, "广告加载失败");

    companion object {
        fun fromType(type: Int): AdBehavior? =
            entries.firstOrNull { it.type == type }
    }
}
