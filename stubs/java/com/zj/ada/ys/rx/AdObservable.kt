// Stand-in for the splash SDK's small Rx-like sequence type.
package com.zj.ada.ys.rx

import android.os.Handler
import android.os.Looper
import com.zj.ada.CountDownSubscription
import java.util.concurrent.TimeUnit

/** A cold sequence: each subscription runs [source] anew; values come on the main looper. */
class AdObservable<T> internal constructor(
    internal val source: (onNext: (T) -> Unit) -> CountDownSubscription
) {
    fun <R> map(f: (T) -> R) = AdObservable<R> { next -> source { next(f(it)) } }

    /** The first [count] values; the upstream is cancelled after the last. */
    fun take(count: Long) = AdObservable<T> { next ->
        var left = count
        var upstream: CountDownSubscription? = null
        if (left <= 0) CountDownSubscription {} else source {
            if (left > 0) {
                left--
                next(it)
                if (left == 0L) upstream?.cancel()
            }
        }.also { upstream = it }
    }

    companion object {
        /** 0, 1, 2, … : the first after [initialDelay], then one each [period]. */
        fun interval(initialDelay: Long, period: Long, unit: TimeUnit) = AdObservable<Long> { next ->
            val handler = Handler(Looper.getMainLooper())
            var tick = 0L
            val task = object : Runnable {
                override fun run() {
                    handler.postDelayed(this, unit.toMillis(period))
                    next(tick++)
                }
            }
            handler.postDelayed(task, unit.toMillis(initialDelay))
            CountDownSubscription { handler.removeCallbacks(task) }
        }
    }
}
