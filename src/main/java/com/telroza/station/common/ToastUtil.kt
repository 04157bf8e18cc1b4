package com.telroza.station.common

import android.widget.Toast
import androidx.annotation.StringRes
import com.telroza.station.ad1.App

/** Short toasts on the application context (callers are on the main thread). */
object ToastUtil {
    fun showMessage(msg: String) = Toast.makeText(App.applicationContext, msg, Toast.LENGTH_SHORT).show()

    fun showShort(@StringRes resId: Int) = showMessage(App.applicationContext.getString(resId))
}
