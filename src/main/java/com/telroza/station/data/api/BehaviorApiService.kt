/*
 * Posts one behaviour report as the request body to behavior/add and returns the server envelope.
 */
package com.telroza.station.data.api

import com.telroza.station.common.base.BaseResponse
import com.telroza.station.data.model.remote.behavior.BehaviorAddRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface BehaviorApiService {
    @POST("behavior/add")
    suspend fun add(@Body request: BehaviorAddRequest): BaseResponse<Any>
}
