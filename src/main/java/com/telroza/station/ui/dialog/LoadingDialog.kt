/*
 * A white rounded card, with a spinner above a loading text, sits in a window with a transparent
 * background, so only the card shows. Back and outside taps cannot close it, so whoever shows it
 * must dismiss it.
 */
package com.telroza.station.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.telroza.station.R

/** A plain modal loading dialog: a spinner and a "loading" line, not cancelable. */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        // 24dp in pixels, reused halved as the corner radius; at density 2.75 this is 66 px of
        // padding and a 33 px radius.
        val pad = (24 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply { setColor(Color.WHITE); cornerRadius = pad / 2f }
            addView(ProgressBar(context))
            addView(TextView(context).apply {
                setText(R.string.loading_dialog_text)
                setTextColor(Color.DKGRAY)
            })
        })
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }
}
