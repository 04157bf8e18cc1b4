package com.telroza.station.data.model.remote.user

import com.google.gson.annotations.SerializedName

/**
 * 用户信息
 *
 * @property id 用户ID
 * @property nickname 昵称
 * @property avatarUrl 头像地址
 * @property riskStatus 风控状态
 * @property showUserId 展示用户ID
 * @property deviceVal 设备验证值
 */
data class UserInfoData(
    @SerializedName("id") val id: String = "",
    @SerializedName("nickname") val nickname: String? = null,
    @SerializedName("avatarUrl") val avatarUrl: String? = null,
    @SerializedName("riskStatus") val riskStatus: String? = null,
    @SerializedName("showUserId") val showUserId: String? = null,
    @SerializedName("deviceVal") val deviceVal: String? = null,
)
