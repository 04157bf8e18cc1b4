/*
 * Fetches the full system configuration and reports an app-open event. loadAllConfiguration calls
 * AdConfigClient.api rather than apiService and checks code and data itself. A non-200 code or
 * null data therefore ends in an ApiException instead of a return value. openApp leaves validation
 * to checkResponseAllowEmptyData.
 */
package com.telroza.station.data.repository

import android.util.Log
import com.telroza.station.ad1.support.AdConfigClient
import com.telroza.station.common.base.BaseRepository
import com.telroza.station.data.api.SystemApiService
import com.telroza.station.data.api.config.RetrofitConfig
import com.telroza.station.data.exception.ApiException
import com.telroza.station.model.SystemInfoData

/**
 * 系统配置相关仓库。
 */
class SystemRepository : BaseRepository() {

    companion object {
        private const val TAG = "SystemRepository"
    }

    /**
     * Only openApp uses this service, so it is built on the first openApp call.
     */
    private val apiService: SystemApiService by lazy {
        RetrofitConfig.createService(SystemApiService::class.java)
    }

    suspend fun loadAllConfiguration(): SystemInfoData {
        val response = handleResult(
            requestIO {
                AdConfigClient.api.getAllConfiguration()
            },
        )
        // Any code other than 200 is logged with the full request URL and thrown with the server's
        // code and message.
        if (response.code != 200) {
            val errorText =
                "系统配置拉取失败：${AdConfigClient.baseUrl}system/getAllConfiguration -> code=${response.code}, message=${response.message}"
            Log.e(TAG, errorText)
            throw ApiException(code = response.code, message = response.message)
        }
        // A 200 with null data is also a failure, thrown with code 200 and a fixed message.
        return response.data ?: run {
            val errorText =
                "系统配置为空：${AdConfigClient.baseUrl}system/getAllConfiguration 返回 200 但 data=null"
            Log.e(TAG, errorText)
            throw ApiException(code = response.code, message = "系统配置为空")
        }
    }

    suspend fun openApp(): String? {
        val response = handleResult(
            requestIO {
                apiService.openApp()
            },
        )

        return checkResponseAllowEmptyData(response.code(), errorMessageOf(response), response.body())
    }
}
