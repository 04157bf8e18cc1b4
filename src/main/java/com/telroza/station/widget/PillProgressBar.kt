/*
 * A horizontal ProgressBar whose progress drawable is replaced with a PillProgressDrawable built
 * from the track and fill colors.
 */
package com.telroza.station.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import com.telroza.station.R

/** 自定义水平进度条：使用 PillProgressDrawable 绘制轨道与填充。 */
class PillProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal,
) : ProgressBar(context, attrs, defStyleAttr) {

    /**
     * This is set in init, after the superclass constructor, so it overrides any progressDrawable
     * given by the style or XML attributes.
     */
    init {
        progressDrawable = PillProgressDrawable(
            context.getColor(R.color.color_launch_track),
            context.getColor(R.color.color_launch_fill),
        )
    }
}
