/*
 * Two POST calls without a body: getSystemConfig returns the decoded body and throws on non-2xx,
 * while openApp's Response wrapper leaves the status for the caller to check.
 */
package com.telroza.station.data.api

import com.telroza.station.common.base.BaseResponse
import com.telroza.station.model.SystemInfoData
import retrofit2.Response
import retrofit2.http.POST

interface SystemApiService {
    @POST("system/config")
    suspend fun getSystemConfig(): BaseResponse<SystemInfoData>

    @POST("system/openApp")
    suspend fun openApp(): Response<BaseResponse<String>>
}
