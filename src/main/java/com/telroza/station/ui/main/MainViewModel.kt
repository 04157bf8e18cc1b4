/*
 * Drives paged loading for the home list: loadHomeData, loadNextPage and retry all route through
 * fetch, which runs one request in viewModelScope and publishes into LiveData. The first page
 * replaces the whole list with the banner, any ad info row and the entries, while later pages are
 * posted separately for appending. page and loaded carry progress across calls. loadState gates
 * new requests: LOADING blocks repeats, IDLE allows the next page, FAILED leaves further pages to
 * retry, and NO_MORE ends paging.
 */
package com.telroza.station.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.telroza.station.common.base.BaseResponse
import com.telroza.station.common.base.BaseViewModel
import com.telroza.station.data.api.GameApiService
import com.telroza.station.data.api.HomeApiService
import com.telroza.station.data.api.config.RetrofitConfig
import com.telroza.station.data.exception.ApiException
import com.telroza.station.data.model.remote.classification.GameListByCategoryRequest
import com.telroza.station.data.model.remote.home.GameItem
import com.telroza.station.data.model.remote.home.HomeIndexRequest
import com.telroza.station.model.HomeListItem
import com.telroza.station.model.LoadState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Home list: page 1 from home/index, later pages from game/listByCategory. */
class MainViewModel : BaseViewModel() {

    private val homeApi by lazy { RetrofitConfig.createService(HomeApiService::class.java) }
    private val gameApi by lazy { RetrofitConfig.createService(GameApiService::class.java) }

    /** The whole list (banner, ad info row, first page). */
    private val _homeItems = MutableLiveData<List<HomeListItem>>()
    val homeItems: LiveData<List<HomeListItem>> = _homeItems

    /** Entries of a further page. */
    private val _appendItems = MutableLiveData<List<HomeListItem.AppEntry>>()
    val appendItems: LiveData<List<HomeListItem.AppEntry>> = _appendItems

    private val _loadState = MutableLiveData(LoadState.IDLE)
    val loadState: LiveData<LoadState> = _loadState

    /** True while the first page loads. */
    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String?>()
    val error: LiveData<String?> = _error

    /**
     * Number of the last page that loaded. It stays 0 until page 1 succeeds, and retry uses it to
     * choose between page 1 and the next page.
     */
    private var page = 0
    /**
     * Entries received so far, compared with the server's total to detect the end.
     */
    private var loaded = 0
    /**
     * Set from page 1's answer and placed right after the banner; when it is null, listOfNotNull
     * leaves the row out.
     */
    private var homeAd: HomeListItem.AdInfo? = null

    fun loadHomeData(packageName: String) {
        // Skipping while LOADING keeps two first-page requests from running at once; a reload
        // after FAILED or NO_MORE still goes through.
        if (_loadState.value == LoadState.LOADING) return
        fetch(1) { homeApi.getHomeIndex(HomeIndexRequest(packageName, 1, PAGE_SIZE)).unwrap { homeAd = adInfo; records to total } }
    }

    /** Next page; only when the last load succeeded and more remain. */
    fun loadNextPage() {
        // page > 0 stops scrolling from fetching page 2 before page 1 has arrived. Requiring IDLE
        // means a failed page is fetched again only through retry.
        if (page > 0 && _loadState.value == LoadState.IDLE) nextPage()
    }

    /** Repeats the failed load: page 1 when none came yet, else the next page. */
    fun retry(packageName: String) {
        if (_loadState.value == LoadState.LOADING) return
        if (page == 0) loadHomeData(packageName) else nextPage()
    }

    fun clearError() {
        _error.value = null
    }

    private fun nextPage() = fetch(page + 1) { p ->
        gameApi.gameListByCategory(GameListByCategoryRequest(p, PAGE_SIZE)).unwrap { records to total }
    }

    /** The data of a 200 answer through [pick]; otherwise throws ApiException with the server's code and message. */
    private inline fun <T> BaseResponse<T>.unwrap(pick: T.() -> Pair<List<GameItem>?, Int>): Pair<List<GameItem>?, Int> {
        if (code != 200) throw ApiException(code, message)
        // A 200 answer with null data counts as an empty page with total 0, which ends paging
        // because 0 entries is fewer than PAGE_SIZE.
        return data?.pick() ?: (null to 0)
    }

    private fun fetch(pageNum: Int, call: suspend (Int) -> Pair<List<GameItem>?, Int>) {
        val first = pageNum == 1
        _loadState.value = LoadState.LOADING
        if (first) _isLoading.value = true
        viewModelScope.launch {
            try {
                val (records, total) = call(pageNum)
                val entries = records.orEmpty().map {
                    HomeListItem.AppEntry(it.name.orEmpty(), it.iconUrl, it.script)
                }
                page = pageNum
                // On page 1 the count restarts, so a reload does not add to the old count.
                loaded = if (first) entries.size else loaded + entries.size
                if (first) {
                    _homeItems.value = listOfNotNull(HomeListItem.Banner, homeAd) + entries
                } else if (entries.isNotEmpty()) {
                    _appendItems.value = entries
                }
                // Paging ends on a short page or once the total is reached. With a total of 45,
                // pages bring 20, 20 and 5, and the short page ends it. With a total of 40, page 2
                // brings loaded to 40 and ends it without a third request. A total of 0 or less is
                // ignored.
                val end = entries.size < PAGE_SIZE || (total > 0 && loaded >= total)
                _loadState.value = if (end) LoadState.NO_MORE else LoadState.IDLE
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                _loadState.value = LoadState.FAILED
                // An exception without a message shows its class name instead.
                _error.value = e.message ?: e.javaClass.simpleName
            } finally {
                // In finally, so the first-page loading flag is cleared on success, failure and
                // cancellation alike.
                if (first) _isLoading.value = false
            }
        }
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}
