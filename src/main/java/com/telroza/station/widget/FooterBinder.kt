/*
 * Maps a LoadState to the list footer. LOADING and IDLE show a spinner with loading text, and
 * FAILED shows error text with a tap-to-retry listener.
 */
package com.telroza.station.widget

import androidx.core.view.isVisible
import com.telroza.station.R
import com.telroza.station.databinding.ItemListFooterBinding
import com.telroza.station.model.LoadState

/** 绑定加载底栏状态 */
fun ItemListFooterBinding.bindLoadState(state: LoadState, onRetry: (() -> Unit)?) {
    // Any other state, such as NO_MORE, changes nothing here, so the views keep what the previous
    // bind set.
    when (state) {
        LoadState.LOADING, LoadState.IDLE -> {
            progressFooter.isVisible = true
            tvFooterText.setText(R.string.list_load_more_loading)
            rootFooter.isClickable = false
            rootFooter.setOnClickListener(null)
        }

        LoadState.FAILED -> {
            progressFooter.isVisible = false
            tvFooterText.setText(R.string.list_load_more_failed)
            rootFooter.isClickable = true
            rootFooter.setOnClickListener { onRetry?.invoke() }
        }

        else -> Unit
    }
}
