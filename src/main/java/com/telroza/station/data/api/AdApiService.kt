/*
 * Retrofit call that POSTs an ad record as the JSON body; the Response wrapper exposes the HTTP
 * status instead of throwing on non-2xx codes.
 */
package com.telroza.station.data.api

import com.telroza.station.common.base.BaseResponse
import com.telroza.station.data.model.remote.ad.SyncAdRecordRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AdApiService {
    @POST("AD/syncAdRecord")
    suspend fun syncAdRecord(@Body request: SyncAdRecordRequest): Response<BaseResponse<Boolean>>
}
