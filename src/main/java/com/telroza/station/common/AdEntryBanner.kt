/*
 * Adds a fixed-height text banner at the top of the current activity's content frame and removes
 * it again. The banner's binding is kept so that dismiss can find the view later.
 */
package com.telroza.station.common

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.StringRes
import com.telroza.station.ad1.App
import com.telroza.station.databinding.ViewAdEntryBannerBinding

/** The "ad loading" banner at the top of the current activity; one at a time. */
object AdEntryBanner {
    private const val HEIGHT_DP = 56
    /**
     * There is one banner at a time: show dismisses the previous one first, even if it sits on
     * another activity.
     */
    private var binding: ViewAdEntryBannerBinding? = null

    fun show(@StringRes textRes: Int) {
        dismiss()
        // With no current activity or content frame nothing is shown, and binding stays null after
        // the dismiss above.
        val activity = App.currentActivity ?: return
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val b = ViewAdEntryBannerBinding.inflate(activity.layoutInflater, content, false)
        b.tvAdBannerText.setText(textRes)
        // 56 dp in pixels: at a density of 3.0 this is 168 px.
        b.root.forcedHeightPx = (HEIGHT_DP * activity.resources.displayMetrics.density).toInt()
        content.addView(
            b.root,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP)
        )
        binding = b
    }

    fun dismiss() {
        val root = binding?.root ?: return
        (root.parent as? ViewGroup)?.removeView(root)
        binding = null
    }
}
