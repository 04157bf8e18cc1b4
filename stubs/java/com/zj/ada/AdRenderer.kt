// Stand-in for the splash SDK's click-content renderers: AdRenderer, StaticAdRenderer, DetectorAdRenderer.
package com.zj.ada

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zj.ada.ys.biz.loader.view.widget.AdDetectorContainerLayout

/** A hint strip that a splash template adds to its click container, with the container's size and margins. */
abstract class AdRenderer(context: Context, isPreloaded: Boolean, hint: String) {
    val view: View = TextView(context).apply {
        text = hint
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        visibility = View.INVISIBLE
    }

    /** A 56 dp strip near the bottom, raised above the 100 dp logo bar that ads not preloaded show. */
    val layoutParams = ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(context, 56f)
    ).apply {
        val side = DisplayUtils.dp2px(context, 48f)
        setMargins(side, 0, side, DisplayUtils.dp2px(context, if (isPreloaded) 48f else 148f))
    }

    open fun show() {
        view.visibility = View.VISIBLE
    }

    open fun stop() {}
}

/** Renderer for ads clicked by tapping the hint (showType 7 and 9). */
class StaticAdRenderer(context: Context, isPreloaded: Boolean) :
    AdRenderer(context, isPreloaded, "Tap for details")

/** Renderer for ads opened by a slide up on [layout], whose detector it stops. */
class DetectorAdRenderer(
    context: Context, private val layout: AdDetectorContainerLayout, isPreloaded: Boolean
) : AdRenderer(context, isPreloaded, "Swipe up for details") {
    override fun stop() = layout.stopDetector()
}
