package com.telroza.station.common

import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.telroza.station.ad1.App
import com.telroza.station.ad1.support.mainHandler

/** Short toasts on the application context; from another thread they are posted to the main one. */
object ToastUtil {
    fun showMessage(msg: String) {
        val show = Runnable { Toast.makeText(App.applicationContext, msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }

    fun showShort(@StringRes resId: Int) = showMessage(App.applicationContext.getString(resId))
}
