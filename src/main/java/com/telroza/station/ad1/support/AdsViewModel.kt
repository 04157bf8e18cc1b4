/*
 * Each syncAdRecord call launches a coroutine in viewModelScope that sends one record through
 * AdRepository, then passes true or false to the optional callback. When the scope is cancelled,
 * for example because the ViewModel is cleared, the cancellation propagates and the callback is
 * not called.
 */
package com.telroza.station.ad1.support

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.data.repository.AdRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/** Sends ad reports (App.adsViewModel); each callback gets the server's answer on the main looper. */
class AdsViewModel : ViewModel() {
    /**
     * One repository per ViewModel, shared by all its reports.
     */
    private val repository = AdRepository()

    fun syncAdRecord(
        info: AdEcpmInfo,
        groupId: String?,
        adBehavior: Int,
        num: Int,
        isPreAd: Boolean,
        triggerPoint: String?,
        callback: ((Boolean) -> Unit)? = null
    ) {
        viewModelScope.launch {
            val ok = try {
                repository.syncAdRecord(info, groupId, adBehavior, num, isPreAd, triggerPoint)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the scope is not turned into a false answer.
                throw e
            } catch (e: Exception) {
                LogUtil.w(TAG, "syncAdRecord failed: behavior=$adBehavior trigger=$triggerPoint", e)
                // Any other failure is logged and answered as false, so callers still hear a
                // result.
                false
            }
            callback?.invoke(ok)
        }
    }

    private companion object {
        const val TAG = "AdsViewModel"
    }
}
