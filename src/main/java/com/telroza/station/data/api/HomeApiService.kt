/*
 * Retrofit call for the home index. Callers may omit the body, in which case a default
 * HomeIndexRequest is sent, and non-2xx statuses throw.
 */
package com.telroza.station.data.api

import com.telroza.station.common.base.BaseResponse
import com.telroza.station.data.model.remote.home.HomeIndexData
import com.telroza.station.data.model.remote.home.HomeIndexRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface HomeApiService {
    @POST("home/index")
    suspend fun getHomeIndex(@Body request: HomeIndexRequest = HomeIndexRequest()): BaseResponse<HomeIndexData>
}
