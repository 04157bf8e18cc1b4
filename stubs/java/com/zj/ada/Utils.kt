// Stand-in for the splash SDK's helpers CountDownSubscription and DisplayUtils.
package com.zj.ada

import android.content.Context

/** Handle of a running countdown; cancel stops its ticks. */
fun interface CountDownSubscription {
    fun cancel()
}

object DisplayUtils {
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
