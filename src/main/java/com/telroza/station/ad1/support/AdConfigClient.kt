package com.telroza.station.ad1.support

import com.telroza.station.common.base.BaseResponse
import com.telroza.station.data.api.config.RetrofitConfig
import com.telroza.station.model.SystemInfoData
import retrofit2.http.POST

/** Client for the global configuration (ad ids, user ad switches, pre-ad data). */
object AdConfigClient {
    interface Api {
        @POST("system/getAllConfiguration")
        suspend fun getAllConfiguration(): BaseResponse<SystemInfoData>
    }

    val baseUrl: String get() = RetrofitConfig.baseUrl

    val api: Api by lazy { RetrofitConfig.createService(Api::class.java) }
}
