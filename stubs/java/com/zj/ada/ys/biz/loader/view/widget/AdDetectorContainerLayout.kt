// Stand-in for the splash SDK's gesture-detecting container layout.
package com.zj.ada.ys.biz.loader.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.zj.ada.DisplayUtils

/**
 * A FrameLayout that can take a slide up (finger lifted at least the fling distance above where it
 * went down) as a click: on itself, or handed to its linked content view. A tap on a layout with a
 * linked click view clicks that view.
 */
class AdDetectorContainerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private var detecting = false
    private var clickSelf = false
    private var flingMinPx = DisplayUtils.dp2px(context, 50f)
    private var contentView: AdDetectorContainerLayout? = null
    private var downY = 0f

    /** [clickSelf]: a slide clicks this layout; otherwise it goes to the view set by [setAdContentView]. */
    fun setUsingSlideUpGesture(use: Boolean, clickSelf: Boolean) {
        detecting = use
        this.clickSelf = clickSelf
    }

    fun setFlingMinDistance(dp: Int) {
        flingMinPx = DisplayUtils.dp2px(context, dp.toFloat())
    }

    fun setAdContentView(view: AdDetectorContainerLayout) {
        contentView = view
    }

    fun setAdClickView(view: AdDetectorContainerLayout) {
        setOnClickListener { view.performClick() }
    }

    fun stopDetector() {
        detecting = false
    }

    private fun onSlideUp() {
        if (!detecting) return
        if (clickSelf) performClick() else contentView?.onSlideUp()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.dispatchTouchEvent(ev)
        if (!detecting) return handled
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_UP -> if (downY - ev.y >= flingMinPx) onSlideUp()
        }
        return true
    }
}
