/*
 * Calls onLoadMore while the list scrolls down and the last visible position is within threshold
 * of the end. It fires on each such scroll event, so the callback must tolerate repeated calls.
 */
package com.telroza.station.widget

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 加载更多的滚动监听
 * 适配 LinearLayoutManager 和 GridLayoutManager
 */
class LoadMoreScrollListener(
    private val threshold: Int = 5,
    private val onLoadMore: () -> Unit
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy <= 0) return // 只有向下滑才触发
        val layoutManager = recyclerView.layoutManager ?: return
        val totalItemCount = layoutManager.itemCount
        if (totalItemCount == 0) return

        // Other layout managers make the listener do nothing.
        val lastVisibleItemPosition = when (layoutManager) {
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            else -> return
        }

        // With 40 items and a threshold of 5, loading starts once position 34 is visible.
        if (lastVisibleItemPosition >= totalItemCount - 1 - threshold) {
            onLoadMore()
        }
    }
}
