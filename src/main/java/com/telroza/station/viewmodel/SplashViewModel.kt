/*
 * Wraps the launch requests, each inside BaseViewModel's launchRequest, and publishes each result
 * into a public MutableLiveData for the splash screen to observe. The methods are independent of
 * each other, so any order comes from the caller. startLogin reads the ad id from
 * AppDataManager.systemInfoData at call time, so it passes null when no config is stored there.
 * getBalance and behaviorAdd publish nothing on success.
 */
package com.telroza.station.viewmodel

import androidx.lifecycle.MutableLiveData
import com.telroza.station.ad1.App
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.common.base.BaseViewModel
import com.telroza.station.data.api.BehaviorApiService
import com.telroza.station.data.api.config.RetrofitConfig
import com.telroza.station.data.exception.ApiException
import com.telroza.station.data.model.remote.behavior.BehaviorAddRequest
import com.telroza.station.data.model.remote.user.LoginData
import com.telroza.station.data.model.remote.user.LoginValidAndUmidData
import com.telroza.station.data.model.remote.user.UserInfoData
import com.telroza.station.data.repository.SystemRepository
import com.telroza.station.data.repository.UserRepository
import com.telroza.station.model.SystemInfoData

/** The launch chain's requests; each result lands in its LiveData, failures in errorState / apiException. */
class SplashViewModel : BaseViewModel() {
    private val systemRepository = SystemRepository()
    private val userRepository = UserRepository()
    /**
     * Created on the first behaviorAdd only, while the repositories above are built together with
     * the view model.
     */
    private val behaviorApi by lazy { RetrofitConfig.createService(BehaviorApiService::class.java) }

    val allConfigResult = MutableLiveData<SystemInfoData>()
    val loginValidResult = MutableLiveData<LoginValidAndUmidData>()
    val loginResult = MutableLiveData<LoginData>()
    val userInfoResult = MutableLiveData<UserInfoData>()
    val openAppResult = MutableLiveData<String?>()

    fun loadAllConfiguration() = launchRequest { allConfigResult.value = systemRepository.loadAllConfiguration() }

    fun loginValid() = launchRequest { loginValidResult.value = userRepository.loginValid() }

    /** [relogin]: the stored token was refused, so it is dropped before the login request. */
    fun startLogin(relogin: Boolean = false) = launchRequest {
        if (relogin) SpUtil.putString(App.applicationContext, "TOKEN", "")
        // The first login argument is an empty string; the second is the stored ad config id, or
        // null when that config or its ad block is missing.
        loginResult.value = userRepository.login("", AppDataManager.systemInfoData?.ad?.id)
    }

    fun findUserInfo() = launchRequest { userInfoResult.value = userRepository.findUserInfo() }

    /** The repository stores the member status in App.memberStatus. */
    fun getBalance() = launchRequest { userRepository.getBalance() }

    fun openApp() = launchRequest { openAppResult.value = systemRepository.openApp() }

    /** Reports one user behaviour (e.g. the app start) to behavior/add. */
    fun behaviorAdd(
        triggerPoint: String, behaviorType: String, behaviorCode: String, pageName: String,
        behaviorDesc: String, targetId: String, targetName: String, sourcePage: String, extra: String,
    ) = launchRequest {
        val res = behaviorApi.add(
            BehaviorAddRequest(
                triggerPoint, behaviorType, behaviorCode, pageName, behaviorDesc,
                targetId, targetName, sourcePage, extra,
            )
        )
        // A non-200 code is thrown as an ApiException, so it takes the same failure path as the
        // repository calls. A 200 answer's body is not used.
        if (res.code != 200) throw ApiException(res.code, res.message)
    }
}
