/*
 * Builds an ad-record report from an AdEcpmInfo plus call-site context and posts it to the server,
 * returning whether the server accepted it. String fields in AdEcpmInfo are converted to numbers
 * with fallbacks, and a pre-load flag is derived from the ad count configured in AppDataManager.
 */
package com.telroza.station.data.repository

import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.support.AdType
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.common.base.BaseRepository
import com.telroza.station.data.api.AdApiService
import com.telroza.station.data.api.config.RetrofitConfig
import com.telroza.station.data.model.remote.ad.SyncAdRecordRequest

/**
 * 广告记录仓库
 *
 * 负责把广告追踪信息上报给服务器。
 * 统一在这里完成接口调用，并复用 [BaseRepository] 中的异常处理与响应校验。
 */
class AdRepository : BaseRepository() {

    /**
     * 广告接口服务，懒加载创建，保证首次使用时才进行初始化。
     */
    private val apiService: AdApiService by lazy {
        RetrofitConfig.createService(AdApiService::class.java)
    }

    /**
     * 将广告上报结果同步到服务器。
     * @param adsInfo 广告数据实体，包含唯一标识、广告类型、网络ID、价值等信息。
     * @param groupId 分组 id
     * @param adBehavior 广告行为类型。
     * @param num 预加载队列中的广告数量索引
     * @param isPreAd 是否为预加载广告
     * @param triggerPoint 广告触发点。
     * @return 接口返回的上报结果。
     */
    suspend fun syncAdRecord(
        adsInfo: AdEcpmInfo,
        groupId: String?,
        adBehavior: Int,
        num: Int,
        isPreAd: Boolean,
        triggerPoint: String?
    ): Boolean {
        // A missing ad config gives 0, so any pre-loaded ad with num of 0 or more gets the flag 1.
        val numberOfAds = AppDataManager.adData?.numberOfAds ?: 0

        // Nulls and unparsable strings fall back: adUniqueId to empty, adType such as "x" to
        // AdType.NONE.code, and ecpm "1.5" to 1.5 but null to 0.0. With numberOfAds 3, a
        // pre-loaded ad with num 2 gives isRequestedLoadAd 0, and num 3 gives 1.
        val requestBody = SyncAdRecordRequest(
            adUniqueId = adsInfo.adUniqueId.orEmpty(),
            adBehavior = adBehavior,
            adType = adsInfo.adType?.toIntOrNull() ?: AdType.NONE.code,
            networkId = adsInfo.networkId,
            ecpm = adsInfo.ecpm?.toDoubleOrNull() ?: 0.0,
            placementId = adsInfo.placementId,
            triggerPoint = triggerPoint,
            requestId = adsInfo.requestId,
            id = groupId,
            isPreAd = isPreAd,
            adCount = num,

            // 预加载广告且数量已达到配置的广告数时记为 1，否则为 0
            isRequestedLoadAd = if (isPreAd && num >= numberOfAds) 1 else 0
        )

        val response = handleResult(requestIO { apiService.syncAdRecord(requestBody) })
        // The Boolean comes from checkResponse, which is given the HTTP status, error text and
        // body together.
        return checkResponse(response.code(), errorMessageOf(response), response.body())
    }
}
