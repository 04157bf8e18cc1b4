/*
 * A FrameLayout that sizes to its content but caps its height at maxHeightPx when that value is
 * positive. Changing the cap requests a new layout.
 */
package com.telroza.station.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlin.math.min

/**
 * 限制最大高度的FrameLayout
 * 根据内容动态高度，但最大不能超过设定值
 */
class MaxHeightFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /** 期望最大高度（px），<=0 表示不限制 */
    var maxHeightPx: Int = 0
        set(value) {
            if (field == value) return
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxH = maxHeightPx
        if (maxH <= 0) {
            // 不限制，走系统默认(根据内容)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // 父允许的最大高度：EXACTLY 或 AT_MOST，一样当成 AT_MOST 用，封到 maxH
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        // Whatever the parent's mode, children are measured against AT_MOST of the smaller of the
        // parent's size and the cap, and an UNSPECIFIED parent gets the cap alone. For example, a
        // parent EXACTLY 800 with a cap of 500 gives AT_MOST 500, so an exact parent height is not
        // honoured and content of 200 measures 200.
        val forcedSpec = if (mode == MeasureSpec.UNSPECIFIED) {
            // 没给上限，那就强行给一个 AT_MOST(maxH)
            MeasureSpec.makeMeasureSpec(maxH, MeasureSpec.AT_MOST)
        } else {
            val parentMax = MeasureSpec.getSize(heightMeasureSpec)
            MeasureSpec.makeMeasureSpec(min(parentMax, maxH), MeasureSpec.AT_MOST)
        }

        super.onMeasure(widthMeasureSpec, forcedSpec)

        // 如果子view没有高到撑满，系统 measuredHeight 可能小于 maxH，这是正常的。
        // 如果系统测出来比 maxH 还大，再压回 maxH
        if (measuredHeight > maxH) {
            setMeasuredDimension(measuredWidth, maxH)
        }
    }
}
