/*
 * Draws a progress pill. The full bounds are drawn as a rounded track, then the same rect, cut to
 * the level's share of the width, is drawn as the fill. Both use a radius of half the height, so
 * the ends are semicircles. onLevelChange invalidates the drawable, so a new level is drawn on the
 * next frame.
 */
package com.telroza.station.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/** A rounded track in [trackColor] with a rounded fill in [fillColor] as wide as the level (0..10000). */
class PillProgressDrawable(trackColor: Int, fillColor: Int) : Drawable() {
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = trackColor }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = fillColor }
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        val r = bounds.height() / 2f
        rect.set(bounds)
        canvas.drawRoundRect(rect, r, r, track)
        // At level 0 or below, only the track is drawn.
        if (level <= 0) return
        // At level 2500 on bounds 200 px wide, the fill is 50 px wide; at 10000 it covers the
        // whole track.
        rect.right = bounds.left + bounds.width() * level / 10_000f
        canvas.drawRoundRect(rect, r, r, fill)
    }

    override fun onLevelChange(level: Int): Boolean {
        invalidateSelf()
        return true
    }

    override fun setAlpha(alpha: Int) {
        track.alpha = alpha
        fill.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        track.colorFilter = colorFilter
        fill.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
