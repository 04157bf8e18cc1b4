/*
 * Loads a paged list of game items and publishes it through LiveData. Every public load, retry and
 * refresh call goes through fetchPage, which requests fixed-size pages and maps the records to
 * NewsGameItem. A first page replaces the list through games, and later pages arrive through
 * appendGames for the screen to add. The requesting flag blocks overlapping fetches, and
 * currentPage stays 0 until a first page succeeds.
 */
package com.telroza.station.ui.news

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telroza.station.common.base.BaseViewModel
import com.telroza.station.data.api.ToolGameApiService
import com.telroza.station.data.api.config.RetrofitConfig
import com.telroza.station.data.model.remote.tool.ToolGamePageRequest
import com.telroza.station.model.LoadState
import com.telroza.station.model.NewsGameItem
import kotlinx.coroutines.launch

class NewsViewModel : BaseViewModel() {

    /** 每页固定 20 条 */
    companion object {
        private const val PAGE_SIZE = 20
    }

    private val toolGameApiService: ToolGameApiService by lazy {
        RetrofitConfig.createToolService(ToolGameApiService::class.java)
    }

    // 首页数据（初始/刷新）
    private val _games = MutableLiveData<List<NewsGameItem>>()
    val games: LiveData<List<NewsGameItem>> = _games

    // 分页追加数据（加载更多）
    private val _appendGames = MutableLiveData<List<NewsGameItem>>()
    val appendGames: LiveData<List<NewsGameItem>> = _appendGames

    // 底部加载状态（Footer）
    private val _loadState = MutableLiveData(LoadState.IDLE)
    val loadState: LiveData<LoadState> = _loadState

    // 首屏加载中
    private val _firstPageLoading = MutableLiveData(false)
    val firstPageLoading: LiveData<Boolean> = _firstPageLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    // 分页状态
    private var currentPage = 0
    private var loadedCount = 0
    private var reachedEnd = false
    private var requesting = false

    /** 加载首页（尚未加载过时） */
    fun loadFirstPage() {
        // Returns once any page has loaded, so reloading has to go through refresh.
        if (currentPage > 0 || requesting) return
        fetchPage(page = 1, isFirstPage = true)
    }

    /** 加载下一页 */
    fun loadNextPage() {
        if (requesting || reachedEnd || currentPage == 0) return
        fetchPage(page = currentPage + 1, isFirstPage = false)
    }

    /** 失败重试 */
    fun retry() {
        if (requesting) return
        // currentPage only advances on success, so this repeats whichever page failed: page 1 if
        // none has loaded yet.
        if (currentPage == 0) {
            fetchPage(page = 1, isFirstPage = true)
        } else {
            fetchPage(page = currentPage + 1, isFirstPage = false)
        }
    }

    /** 刷新：重置分页，重新加载首页数据 */
    fun refresh() {
        if (requesting) return
        // If the refreshed first page then fails, currentPage stays 0 and loadNextPage stays
        // blocked until retry or refresh succeeds.
        currentPage = 0
        loadedCount = 0
        reachedEnd = false
        fetchPage(page = 1, isFirstPage = true)
    }

    private fun fetchPage(page: Int, isFirstPage: Boolean) {
        requesting = true
        if (isFirstPage) _firstPageLoading.value = true
        _loadState.value = LoadState.LOADING

        viewModelScope.launch {
            try {
                val response = toolGameApiService.toolGamePage(
                    ToolGamePageRequest(
                        pageNum = page,
                        pageSize = PAGE_SIZE
                    )
                )
                if (response.code != 200) {
                    val msg = "接口返回异常：${response.message}"
                    onPageFailed(msg, isFirstPage)
                    return@launch
                }

                val records = response.data?.records.orEmpty()
                // A zero id becomes the page and index, e.g. the fourth record of page 2 gets
                // p2_3.
                val newList = records.mapIndexed { index, g ->
                    NewsGameItem(
                        id = if (g.id != 0L) g.id.toString() else "p${page}_${index}",  // id 为 0 时使用页数+index 作为 id
                        gameName = g.gameName ?: "",
                        gameIcon = g.gameIcon,
                        gameUrl = g.gameUrl
                    )
                }

                currentPage = page
                loadedCount = if (isFirstPage) newList.size else (loadedCount + newList.size)
                val totalFromServer = response.data?.total
                // The end is reached on a short page, or when a positive server total has been
                // reached by loadedCount. For example, a total of 40 ends after two full pages,
                // while with no total a last full page needs one more request.
                reachedEnd = newList.size < PAGE_SIZE ||
                        (totalFromServer != null && totalFromServer > 0 && loadedCount >= totalFromServer)

                // Each page is reversed on its own before it is published, and an empty later page
                // publishes nothing.
                if (isFirstPage) {
                    _games.value = newList.reversed()  // 列表反转展示
                } else if (newList.isNotEmpty()) {
                    _appendGames.value = newList.reversed()
                }
                _loadState.value = if (reachedEnd) LoadState.NO_MORE else LoadState.IDLE
            } catch (e: Exception) {
                onPageFailed(e.message ?: "网络异常", isFirstPage)
            } finally {
                // This also runs after the early return for a bad code, so the guard and the
                // first-screen spinner clear on every path.
                requesting = false
                if (isFirstPage) _firstPageLoading.value = false
            }
        }
    }

    /**
     * A failed first page publishes an empty list, while a failed later page keeps the existing
     * items.
     */
    private fun onPageFailed(message: String, isFirstPage: Boolean) {
        _loadState.value = LoadState.FAILED
        _error.value = message
        if (isFirstPage) {
            // 首屏失败：清空列表
            _games.value = emptyList()
        }
    }

    fun clearError() {
        _error.value = null
    }
}
