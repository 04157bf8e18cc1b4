// Stand-in for the splash SDK's extensions log and subscribe.
package com.zj.ada.ys.ext

import android.util.Log
import com.zj.ada.CountDownSubscription
import com.zj.ada.ys.rx.AdObservable

fun log(msg: String) {
    Log.d("ZjAd", msg)
}

/** Starts the sequence; [onNext] gets each value on the main looper until the subscription is cancelled. */
fun <T> AdObservable<T>.subscribe(onNext: (T) -> Unit): CountDownSubscription = source(onNext)
