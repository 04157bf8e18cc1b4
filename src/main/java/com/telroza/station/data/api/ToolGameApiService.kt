/*
 * Retrofit call that POSTs a tool game page request and returns the decoded BaseResponse, throwing
 * HttpException on non-2xx statuses.
 */
package com.telroza.station.data.api

import com.telroza.station.common.base.BaseResponse
import com.telroza.station.data.model.remote.tool.ToolGamePageData
import com.telroza.station.data.model.remote.tool.ToolGamePageRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface ToolGameApiService {
    @POST("tool/game/page")
    suspend fun toolGamePage(@Body request: ToolGamePageRequest): BaseResponse<ToolGamePageData>
}
