/*
 * A FrameLayout whose measured height is pinned to forcedHeightPx when that value is positive, and
 * measured normally otherwise. Setting a new value triggers a relayout.
 */
package com.telroza.station.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * 固定最终高度的 FrameLayout
 */
class FixedHeightFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 最终要占用的高度（px），<=0 表示不限制（走系统内容测量） */
    var forcedHeightPx: Int = 0
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val h = forcedHeightPx
        if (h <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        // 告诉系统：我的高度最多就是 h 像素
        val hh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST)
        // Children are measured against at most h, then the view reports exactly h. For example,
        // content of 120px with h=300 still reports 300.
        super.onMeasure(widthMeasureSpec, hh)
        // 测量高度不等于 h 时，强制把测量高度设为 h
        if (measuredHeight != h) {
            setMeasuredDimension(measuredWidth, h)
        }
    }
}
