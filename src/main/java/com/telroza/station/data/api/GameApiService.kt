/*
 * Retrofit call that POSTs a category query and returns the decoded BaseResponse directly, so a
 * non-2xx HTTP status surfaces as a thrown HttpException rather than a value.
 */
package com.telroza.station.data.api

import com.telroza.station.common.base.BaseResponse
import com.telroza.station.data.model.remote.classification.GameListByCategoryData
import com.telroza.station.data.model.remote.classification.GameListByCategoryRequest
import retrofit2.http.Body
import retrofit2.http.POST

interface GameApiService {
    @POST("game/listByCategory")
    suspend fun gameListByCategory(@Body request: GameListByCategoryRequest): BaseResponse<GameListByCategoryData>
}
