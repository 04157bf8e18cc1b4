/*
 * Wraps the user endpoints of UserApiService: token check, login, user info and balance. Each
 * public suspend method sends its call through requestIO and handleResult, then turns the response
 * into data with checkResponse or parseBareOrEnvelope. On success it writes some fields to SpUtil
 * under the keys TOKEN, RISK_ID, RISK_STATUS and BOX_ID, or to App.memberStatus. Logs show only
 * the lengths of tokens and identifiers.
 */
package com.telroza.station.data.repository

import android.os.Build
import com.telroza.station.ad1.App
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.common.DeviceIDManager
import com.telroza.station.common.base.BaseRepository
import com.telroza.station.data.api.UserApiService
import com.telroza.station.data.api.config.RetrofitConfig
import com.telroza.station.data.exception.ApiException
import com.telroza.station.data.model.remote.user.FindUserInfoRequest
import com.telroza.station.data.model.remote.user.LoginData
import com.telroza.station.data.model.remote.user.LoginRequest
import com.telroza.station.data.model.remote.user.LoginValidAndUmidData
import com.telroza.station.data.model.remote.user.UserBalanceData
import com.telroza.station.data.model.remote.user.UserInfoData
import android.content.Context

/**
 * 用户登录仓库。
 *
 * - [loginValid]：本地已有 token 时，校验 token 是否仍然有效。
 * - [login]：拉取本地可用标识（boxId / oaid / umid / 设备信息），调用登录接口，把 token 及风险
 *   相关字段写入 [SpUtil]。
 */
class UserRepository : BaseRepository() {

    /**
     * Built on first use and then reused for every call made through this repository instance.
     */
    private val apiService: UserApiService by lazy {
        RetrofitConfig.createService(UserApiService::class.java)
    }

    /**
     * A getter, so App.applicationContext is read again on each access.
     */
    private val appContext: Context get() = App.applicationContext

    /**
     * 校验本地 token 是否仍被服务端接受。
     *
     * @return [LoginValidAndUmidData.valid] 为 false 时需要重新走 [login]。
     */
    suspend fun loginValid(): LoginValidAndUmidData {
        // The stored token is read only to log its length; it is not passed to the loginValid call
        // here.
        val token = SpUtil.getString(appContext, "TOKEN")
        LogUtil.d(LOGIN_TAG, "本地已有 token（${tokenOf(token)}），向服务端校验是否仍然有效")

        val response = handleResult(requestIO { apiService.loginValid() })
        // A failed HTTP status throws ApiException with that code and the error message before the
        // body is parsed.
        if (!response.isSuccessful) {
            LogUtil.e(LOGIN_TAG, "token 校验失败：HTTP ${response.code()} ${errorMessageOf(response)}")
            throw ApiException(response.code(), errorMessageOf(response))
        }
        // The raw body, target class, HTTP code and message are handed on, and the parsed result
        // is returned unchanged.
        val data = parseBareOrEnvelope(
            response.body(),
            LoginValidAndUmidData::class.java,
            response.code(),
            response.message()
        )
        LogUtil.d(LOGIN_TAG, "token 校验结果：valid=${data.valid}（false 则重新登录）")
        return data
    }

    /**
     * 采集本地标识并调用登录接口，写入 token 与风险配置信息。
     *
     * [boxId] 为空时改用 [DeviceIDManager] 中的 boxId。
     */
    suspend fun login(boxId: String, adId: String?): LoginData {
        // An empty boxId falls back to DeviceIDManager's value, or to "" when that is null; for
        // example, login("", id) with no stored boxId sends an empty boxId.
        val request = LoginRequest(
            boxId.ifEmpty { DeviceIDManager.getBoxId().orEmpty() },
            DeviceIDManager.getOaid(),
            DeviceIDManager.getUmid(),
            Build.MANUFACTURER,
            App.channel,
            Build.MODEL,
            "0",
            adId
        )
        LogUtil.d(
            LOGIN_TAG,
            "发起登录：boxId=${describe(request.boxId)} oaid=${describe(request.oaid)} " +
                "umid=${describe(request.umiId)} channel=${request.channel} adId=${request.adId} " +
                "device=${request.deviceBrand}/${request.deviceModel}"
        )

        // Start time for the duration shown in the success log.
        val start = System.currentTimeMillis()
        val response = handleResult(requestIO { apiService.login(request) })
        val body = response.body()
        // The body or its data may be null here; tokenOf then logs "无".
        LogUtil.d(LOGIN_TAG, "登录响应：HTTP ${response.code()}，code=${body?.code} token=${tokenOf(body?.data?.token)}")

        // A failure is logged and rethrown unchanged, so nothing below is written to SP when login
        // fails.
        val data: LoginData = try {
            checkResponse(response.code(), errorMessageOf(response), body)
        } catch (e: Exception) {
            LogUtil.e(LOGIN_TAG, "登录失败（服务端未通过）：${e.message}")
            throw e
        }

        SpUtil.putString(appContext, "TOKEN", data.token)
        SpUtil.putString(appContext, "RISK_ID", data.riskId)
        // An empty riskStatus is stored as "0".
        SpUtil.putString(appContext, "RISK_STATUS", data.riskStatus.ifEmpty { "0" })
        // BOX_ID comes from DeviceIDManager rather than the boxId argument, and is skipped when
        // that value is null.
        DeviceIDManager.getBoxId()?.let { SpUtil.putString(appContext, "BOX_ID", it) }

        LogUtil.d(
            LOGIN_TAG,
            "登录成功：token=${tokenOf(data.token)} 已写入 SP，riskStatus=${data.riskStatus} " +
                "riskId=${data.riskId} channelId=${data.channelId} subChannelId=${data.subChannelId} " +
                "umInit=${data.umInit}，耗时 ${System.currentTimeMillis() - start}ms"
        )
        return data
    }

    /**
     * 拉取用户信息。
     *
     * 请求带上 [AppDataManager] 系统信息中的广告 id；
     * 将返回的 [UserInfoData.riskStatus] 同步写入 SP。
     */
    suspend fun findUserInfo(): UserInfoData {
        // Null when the system info or its ad is missing; the request is still sent with a null
        // adId.
        val adId = AppDataManager.systemInfoData?.ad?.id
        val request = FindUserInfoRequest(adId)
        val response = handleResult(requestIO { apiService.findUserInfo(request) })
        val data: UserInfoData = checkResponse(
            response.code(),
            errorMessageOf(response),
            response.body()
        )
        // RISK_STATUS is overwritten only when the value is non-null; unlike login, an empty value
        // is stored as it is.
        data.riskStatus?.let { SpUtil.putString(appContext, "RISK_STATUS", it) }
        return data
    }

    /**
     * 获取余额信息，并将会员状态同步到 [App.memberStatus]。
     */
    suspend fun getBalance(): UserBalanceData {
        val response = handleResult(requestIO { apiService.balance() })
        val data: UserBalanceData = checkResponse(response.code(), errorMessageOf(response), response.body())
        // App.memberStatus is left untouched when the nested data is null.
        data.data?.let { App.memberStatus = it.memberStatus }
        return data
    }

    /**
     * A null or empty value gives "空", otherwise its length; for example, "abc" gives "3字符".
     */
    private fun describe(value: String?): String =
        if (value.isNullOrEmpty()) "空" else "${value.length}字符"

    // Only the token length is logged, never the token itself.
    private fun tokenOf(value: String?): String = if (value.isNullOrEmpty()) "无" else "${value.length}字符"

    companion object {
        /**
         * Shared by every log call in this class.
         */
        const val LOGIN_TAG = "Login"
    }
}
