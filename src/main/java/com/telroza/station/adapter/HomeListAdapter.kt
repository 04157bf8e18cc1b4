/*
 * Backs a RecyclerView with a list of home items plus one extra footer row after them. updateData
 * swaps the whole list, appendEntries adds game entries at the end, and setLoadState decides
 * whether the footer exists and notifies the view. The footer has no item of its own: the position
 * just past the items binds it from the current loadState. Clicks and retry come in as callbacks
 * and are wired again on every bind.
 */
package com.telroza.station.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.telroza.station.R
import com.telroza.station.databinding.ItemHomeAdBinding
import com.telroza.station.databinding.ItemHomeBannerBinding
import com.telroza.station.databinding.ItemHomeEntryBinding
import com.telroza.station.databinding.ItemListFooterBinding
import com.telroza.station.model.HomeListItem
import com.telroza.station.model.LoadState
import com.telroza.station.widget.bindAdInfo
import com.telroza.station.widget.bindLoadState

/** Home list: banner, ad info row and game entries, then a load-more footer until [LoadState.NO_MORE]. */
class HomeListAdapter(
    private val onItemClick: (HomeListItem.AppEntry) -> Unit,
    private val onBannerClick: () -> Unit,
    private val onRetry: () -> Unit,
) : RecyclerView.Adapter<HomeListAdapter.Holder>() {

    /**
     * Starts as the banner alone; updateData clears it too, so a new list without Banner drops the
     * banner row.
     */
    private val items = mutableListOf<HomeListItem>(HomeListItem.Banner)
    private var loadState = LoadState.IDLE
    private val hasFooter get() = loadState != LoadState.NO_MORE

    @SuppressLint("NotifyDataSetChanged")
    fun updateData(list: List<HomeListItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun appendEntries(list: List<HomeListItem.AppEntry>) {
        // The old size is also where the footer sat, so the entries go in before it and the footer
        // shifts down by list.size.
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun setLoadState(state: LoadState) {
        // Footer presence is compared before and after the change. NO_MORE to IDLE inserts the row
        // at items.size, IDLE to NO_MORE removes it, and a move between two footer states only
        // rebinds it.
        val had = hasFooter
        loadState = state
        when {
            had && hasFooter -> notifyItemChanged(items.size)
            had -> notifyItemRemoved(items.size)
            hasFooter -> notifyItemInserted(items.size)
        }
    }

    override fun getItemCount() = items.size + if (hasFooter) 1 else 0

    /**
     * getOrNull gives null only past the items, so type 3 is the footer; with 3 items, for
     * example, that is position 3.
     */
    override fun getItemViewType(position: Int) = when (items.getOrNull(position)) {
        HomeListItem.Banner -> 0
        is HomeListItem.AdInfo -> 1
        is HomeListItem.AppEntry -> 2
        null -> 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return Holder(
            when (viewType) {
                0 -> ItemHomeBannerBinding.inflate(inflater, parent, false)
                1 -> ItemHomeAdBinding.inflate(inflater, parent, false)
                2 -> ItemHomeEntryBinding.inflate(inflater, parent, false)
                else -> ItemListFooterBinding.inflate(inflater, parent, false)
            }
        )
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        when (val b = holder.binding) {
            is ItemHomeBannerBinding -> b.root.setOnClickListener { onBannerClick() }
            is ItemHomeAdBinding -> b.bindAdInfo(items[position] as HomeListItem.AdInfo)
            is ItemHomeEntryBinding -> {
                val entry = items[position] as HomeListItem.AppEntry
                b.tvEntryName.text = entry.name
                Glide.with(b.ivEntryIcon).load(entry.iconUrl)
                    .placeholder(R.drawable.bg_placeholder_icon).into(b.ivEntryIcon)
                b.root.setOnClickListener { onItemClick(entry) }
            }
            is ItemListFooterBinding -> b.bindLoadState(loadState, onRetry)
        }
    }

    class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)
}
