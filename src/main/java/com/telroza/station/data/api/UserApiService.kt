/*
 * Retrofit calls for the user endpoints, all wrapped in Response so the caller checks the HTTP
 * status and body itself. login and findUserInfo send a JSON body, while balance and loginValid
 * send none. loginValid alone returns a raw Gson JsonObject instead of a typed BaseResponse, which
 * leaves field lookup to the caller.
 */
package com.telroza.station.data.api

import com.google.gson.JsonObject
import com.telroza.station.common.base.BaseResponse
import com.telroza.station.data.model.remote.user.FindUserInfoRequest
import com.telroza.station.data.model.remote.user.LoginData
import com.telroza.station.data.model.remote.user.LoginRequest
import com.telroza.station.data.model.remote.user.UserBalanceData
import com.telroza.station.data.model.remote.user.UserInfoData
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface UserApiService {
    @POST("login/new/login")
    suspend fun login(@Body request: LoginRequest): Response<BaseResponse<LoginData>>

    @POST("user/findUserInfo")
    suspend fun findUserInfo(@Body request: FindUserInfoRequest): Response<BaseResponse<UserInfoData>>

    @POST("user/balance")
    suspend fun balance(): Response<BaseResponse<UserBalanceData>>

    @POST("user/loginValidAndUmid")
    suspend fun loginValid(): Response<JsonObject>
}
