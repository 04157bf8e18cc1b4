package com.telroza.station.common.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telroza.station.data.exception.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException

open class BaseViewModel : ViewModel() {
    /** Failures without a business code (network, parse). */
    val errorState = MutableLiveData<String>()
    /** Failures with a code (non-200 envelope or HTTP status). */
    val apiException = MutableLiveData<ApiException>()

    /** Runs [block] on the main scope; ApiException goes to [apiException], others to [errorState]. */
    protected fun launchRequest(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: ApiException) {
            apiException.value = e
        } catch (e: Exception) {
            errorState.value = e.message ?: e.javaClass.simpleName
        }
    }
}
