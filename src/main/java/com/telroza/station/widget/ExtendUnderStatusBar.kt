package com.telroza.station.widget

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** For a bar drawn behind the status bar: height [heightPx] plus the status bar, content padded below it. */
fun View.extendUnderStatusBar(heightPx: Int) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
        v.setPadding(v.paddingLeft, top, v.paddingRight, v.paddingBottom)
        v.layoutParams?.let { it.height = heightPx + top; v.layoutParams = it }
        insets
    }
    layoutParams?.let { it.height = heightPx; layoutParams = it }
    ViewCompat.requestApplyInsets(this)
}
