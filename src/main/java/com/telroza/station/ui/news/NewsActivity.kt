/*
 * Hosts the news list. NewsViewModel supplies full lists, appended pages and the load state, and
 * NewsAdapter renders game rows followed by a footer row that reflects that state. Scrolling near
 * the end asks for the next page, and the footer's retry calls viewModel.retry. A game tap hands
 * its name, url and icon to GameTuneFlowController, whose completion callback opens the url with a
 * view intent. The settings button opens UserCenterDrawer, whose entries each show an info alert.
 * Both helpers are released in onDestroy.
 */
package com.telroza.station.ui.news

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.bumptech.glide.Glide
import com.telroza.station.R
import com.telroza.station.common.ToastUtil
import com.telroza.station.databinding.ItemListFooterBinding
import com.telroza.station.databinding.ItemNewsGameBinding
import com.telroza.station.dialog.GameTuneFlowController
import com.telroza.station.dialog.UserCenterDrawer
import com.telroza.station.model.LoadState
import com.telroza.station.model.NewsGameItem
import com.telroza.station.widget.LoadMoreScrollListener
import com.telroza.station.widget.bindLoadState

/** News page: the paged game list; a game's tap runs its tune loading, then opens its url. */
class NewsActivity : AppCompatActivity() {
    /**
     * Obtained through ViewModelProvider, so the same instance and its paging state survive
     * configuration changes.
     */
    private val viewModel by lazy { ViewModelProvider(this)[NewsViewModel::class.java] }
    /**
     * The completion callback ignores its first argument and uses only the url.
     */
    private val tuneFlow = GameTuneFlowController(this) { _, url -> openUrl(url) }
    private val userCenter = UserCenterDrawer(this)
    /**
     * A game tap starts the flow with that row's name, url and icon; a footer retry asks the view
     * model to repeat the failed load.
     */
    private val adapter = NewsAdapter({ tuneFlow.start(it.gameName, it.gameUrl, it.gameIcon) }, { viewModel.retry() })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)
        findViewById<RecyclerView>(R.id.rvNews)!!.apply {
            layoutManager = LinearLayoutManager(this@NewsActivity)
            adapter = this@NewsActivity.adapter
            addOnScrollListener(LoadMoreScrollListener { viewModel.loadNextPage() })
        }
        findViewById<View>(R.id.tvNewsSettings)!!.setOnClickListener { showUserCenter() }
        // games replaces the adapter contents while appendGames adds rows after them. Both must go
        // through the same adapter so the footer stays at position games.size.
        viewModel.games.observe(this) { adapter.setGames(it) }
        viewModel.appendGames.observe(this) { adapter.append(it) }
        viewModel.loadState.observe(this) { adapter.setLoadState(it) }
        // LiveData delivers its last value again to a new observer, for example after a rotation.
        // Setting error back to null after the toast keeps the same message from showing twice.
        viewModel.error.observe(this) { msg ->
            if (msg != null) {
                ToastUtil.showMessage(msg)
                viewModel.clearError()
            }
        }
        // Called on every onCreate, including after a configuration change.
        viewModel.loadFirstPage()
    }

    override fun onDestroy() {
        tuneFlow.release()
        userCenter.dismiss()
        super.onDestroy()
    }

    private fun openUrl(url: String?) {
        // A null or blank url is dropped without starting an activity.
        if (url.isNullOrBlank()) return
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun showUserCenter() = userCenter.show(
        onAbout = { showInfo(R.string.user_center_about, applicationInfo.loadLabel(packageManager)) },
        onVersion = { showInfo(R.string.user_center_version, packageManager.getPackageInfo(packageName, 0).versionName) },
        onService = { showInfo(R.string.user_center_service, getString(R.string.user_center_service_contact)) },
    )

    private fun showInfo(titleRes: Int, message: CharSequence) {
        AlertDialog.Builder(this).setTitle(titleRes).setMessage(message)
            .setPositiveButton(android.R.string.ok, null).show()
    }

    /**
     * One holder type serves both rows; onBindViewHolder tells them apart by the binding's class.
     */
    private class Holder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    /** Game rows, then a footer row until the last page is in. */
    private class NewsAdapter(
        private val onGameClick: (NewsGameItem) -> Unit,
        private val onRetry: () -> Unit,
    ) : RecyclerView.Adapter<Holder>() {
        private val games = mutableListOf<NewsGameItem>()
        private var state = LoadState.IDLE
        private var footer = false

        /**
         * Uses notifyDataSetChanged because the whole list changes size, and the footer's position
         * moves with it.
         */
        fun setGames(list: List<NewsGameItem>) {
            games.clear()
            games.addAll(list)
            notifyDataSetChanged()
        }

        fun append(list: List<NewsGameItem>) {
            games.addAll(list)
            // Insertion starts at the old size. With 20 games and 20 new ones, positions 20 to 39
            // are inserted and the footer moves to 40.
            notifyItemRangeInserted(games.size - list.size, list.size)
        }

        /**
         * The footer lives at position games.size and exists in every state except NO_MORE. For
         * example, LOADING to FAILED rebinds it with the new state, while LOADING to NO_MORE
         * removes it.
         */
        fun setLoadState(s: LoadState) {
            state = s
            val show = s != LoadState.NO_MORE
            val had = footer
            footer = show
            when {
                // When the footer stays hidden, as in NO_MORE followed by NO_MORE, there is no row
                // to notify.
                had == show -> if (show) notifyItemChanged(games.size)
                show -> notifyItemInserted(games.size)
                else -> notifyItemRemoved(games.size)
            }
        }

        override fun getItemCount() = games.size + if (footer) 1 else 0

        /**
         * 0 is a game row and 1 is the footer; onCreateViewHolder picks the binding from this
         * value.
         */
        override fun getItemViewType(position: Int) = if (position < games.size) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val inflater = LayoutInflater.from(parent.context)
            return Holder(
                if (viewType == 0) ItemNewsGameBinding.inflate(inflater, parent, false)
                else ItemListFooterBinding.inflate(inflater, parent, false),
            )
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            when (val b = holder.binding) {
                is ItemNewsGameBinding -> {
                    val item = games[position]
                    b.tvGameName.text = item.gameName
                    Glide.with(b.ivGameIcon).load(item.gameIcon)
                        .placeholder(R.drawable.bg_placeholder_icon).into(b.ivGameIcon)
                    // The listener captures this row's item and is reset on every bind, so a
                    // recycled row is wired to the game it now shows.
                    b.root.setOnClickListener { onGameClick(item) }
                }
                is ItemListFooterBinding -> b.bindLoadState(state, onRetry)
            }
        }
    }
}
