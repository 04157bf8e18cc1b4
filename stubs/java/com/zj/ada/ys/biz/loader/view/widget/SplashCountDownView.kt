// Stand-in for the splash SDK's circular skip countdown view.
package com.zj.ada.ys.biz.loader.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.zj.ada.ys.R

/** Draws "Skip" in a circle whose ring shrinks from [startTime] over [countDownValue] ms; nothing when 0. */
class SplashCountDownView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    var startTime = 0L
    var countDownValue = 0
    private val label = context.getString(R.string.zjadc_ad_sdk_skip)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }

    override fun onDraw(canvas: Canvas) {
        if (countDownValue <= 0) return
        val left = (countDownValue - (System.currentTimeMillis() - startTime)).coerceIn(0L, countDownValue.toLong())
        val size = minOf(width, height).toFloat()
        val ring = size / 12
        paint.style = Paint.Style.FILL
        paint.color = 0x80000000.toInt()
        canvas.drawCircle(size / 2, size / 2, size / 2, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ring
        paint.color = Color.WHITE
        canvas.drawArc(ring / 2, ring / 2, size - ring / 2, size - ring / 2, -90f, 360f * left / countDownValue, false, paint)
        paint.style = Paint.Style.FILL
        paint.textSize = size / 4
        canvas.drawText(label, size / 2, size / 2 - (paint.ascent() + paint.descent()) / 2, paint)
        if (left > 0) postInvalidateDelayed(50)
    }
}
