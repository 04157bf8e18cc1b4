/*
 * Drives the launch screen: a timed progress bar runs while the view model fetches global
 * configuration, logs in or validates the stored token, and then loads user info. Observers chain
 * these steps. The configuration result fills global caches, starts the ad SDK and picks login or
 * token validation. Both paths end in afterLogin, whose user-info result either shows a splash ad
 * or leaves at once. Every exit (timer expiry, ad failure, ad close or the risk check) goes
 * through goMain, which stops the timer and uses the jumped flag so the next screen opens only
 * once.
 */
package com.telroza.station.ui.activity

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.cssky.adadapter.model.AdEcpmInfo
import com.telroza.station.ad1.AdShowManager
import com.telroza.station.ad1.AdTrigger
import com.telroza.station.ad1.App
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.adaction.SplashAdStateDelegate
import com.telroza.station.ad1.support.AdSystemInfo
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.GlideUtil
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.ad1.support.mainHandler
import com.telroza.station.ad1.support.toAdSwitchConfig
import com.telroza.station.common.DeviceIDManager
import com.telroza.station.common.ToastUtil
import com.telroza.station.common.base.BaseActivity
import com.telroza.station.common.utils.NetworkUtil
import com.telroza.station.data.model.BehaviorTrigger
import com.telroza.station.data.repository.UserRepository
import com.telroza.station.databinding.ActivitySplashBinding
import com.telroza.station.model.AdData
import com.telroza.station.ui.main.MainActivity
import com.telroza.station.viewmodel.SplashViewModel

/**
 * 启动页
 * 进入后会完成登录、业务逻辑和前置广告流程
 */
class SplashActivity : BaseActivity<ActivitySplashBinding, SplashViewModel>(),
    View.OnClickListener {

    val TAG = "SplashActivity"
    /**
     * Elapsed milliseconds counted by updatePBRunnable; it grows by 100 per tick and is never
     * reset, so the bar only moves forward.
     */
    private var updatePBTime = 0
    /**
     * Timeout in milliseconds after which the runnable forces goMain even if the login chain has
     * not finished.
     */
    private val TIME_MAX = 7000

    /**
     * Set only by the configuration observer, with a fallback of "0" when the config carries no
     * id.
     */
    private var adId: String = "0"
    /**
     * Becomes true once the configuration observer runs and is forwarded to SplashAdsActivity; it
     * stays false if the timer expires first.
     */
    private var initAllConfigSuccess: Boolean = false

    // 由 allConfig 解析得到的广告内容
    private var adData: AdData? = null
    /**
     * Guards navigation: goMain can be reached from the timer, several ad callbacks and the
     * user-info observer, and only the first call may start an activity.
     */
    private var jumped = false

    private val updatePBRunnable = object : Runnable {
        override fun run() {
            updatePBTime += 100
            // Maps elapsed time to percent: at 3500 ms progress is 3500 / 70 = 50, and at TIME_MAX
            // it is 7000 / 70 = 100, so the bar fills exactly when the timeout hits, after 70
            // ticks.
            binding.progressBar.progress = updatePBTime / 70
            if (updatePBTime >= TIME_MAX) {
                goMain()
            } else {
                // Re-posts itself every 100 ms until removeCallbacks runs in goMain, onShowSuccess
                // or onDestroy.
                mainHandler.postDelayed(this, 100)
            }
        }
    }

    override fun getViewBinding(): ActivitySplashBinding {
        return ActivitySplashBinding.inflate(layoutInflater)
    }

    override fun getViewModelClass(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun onClick(v: View) {
    }

    override fun initData() {
        LogUtil.d(TAG, "initData -> ")
        viewModel.loadAllConfiguration()
        // The timer starts alongside the configuration request, so a slow or failed request still
        // leaves the screen after TIME_MAX.
        mainHandler.postDelayed(updatePBRunnable, 100)
    }

    override fun initObserver() {
        // 1) 全局配置：写入全局缓存 + 初始化广告 SDK，再按本地 token 登录或校验
        viewModel.allConfigResult.observe(this) { data ->
            LogUtil.d(TAG, "allConfigResult: $data")
            
            initAllConfigSuccess = true
            
            // 写入全局缓存（Config + AppDataManager）
            data.sys?.ad?.let { Config.setAdConfig(it) }
            // AdSystemInfo is rebuilt even when sys or ad is null, whereas Config above
            // keeps its previous value in that case.
            AppDataManager.systemInfoData = AdSystemInfo(data.sys?.ad)
            val userConf = data.sys?.userAdConfigNormal?.toAdSwitchConfig()
            val userConfAdmin = data.sys?.userAdConfigMember?.toAdSwitchConfig()
            AppDataManager.setUserAdConfigs(userConf, userConfAdmin)

            // 初始化广告 SDK
            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
            }

            // 缓存广告内容
            adData = data.advertisement
            AppDataManager.adData = data.advertisement
            adId = data.sys?.ad?.id ?: "0"
            // A non-numeric id such as "abc" becomes 0.
            App.instance.adId = adId.toIntOrNull() ?: 0
            SpUtil.putInt(this, "LOOK_ADS", 1)
            
            data.advertisement?.openScreenImage?.let {
                // The logo is hidden only from the callback passed to GlideUtil.loadImage; when
                // openScreenImage is null it stays visible.
                GlideUtil.loadImage(this, it, binding.loadImg) {
                    binding.logo.visibility = View.GONE
                }
            }

            // 读取本地 token：空 → 登录；非空 → 校验 token
            val token = SpUtil.getString(this, "TOKEN")
            LogUtil.d(TAG, "token empty: ${TextUtils.isEmpty(token)}")
            // An empty or missing token means a fresh login; otherwise the stored token is checked
            // first and the loginValidResult observer takes over.
            if (TextUtils.isEmpty(token)) {
                viewModel.startLogin()
            } else {
                viewModel.loginValid()
            }
        }

        // 2) loginValid 回包：校验未通过则重新登录
        viewModel.loginValidResult.observe(this) { valid ->
            LogUtil.d(TAG, "loginValidResult: $valid")
            if (!valid.valid) {
                LogUtil.d(UserRepository.LOGIN_TAG, "本地 token 校验未通过（valid=false），转为重新登录")
                // Both branches end in afterLogin: this one indirectly, through the loginResult
                // observer once the new login returns.
                viewModel.startLogin(true)
            } else {
                LogUtil.d(UserRepository.LOGIN_TAG, "本地 token 校验通过（valid=true），跳过登录直接进入后续流程")
                afterLogin()
            }
        }

        // 3) login 回包：写入渠道、按 umInit 初始化 UM
        viewModel.loginResult.observe(this) { data ->
            LogUtil.d(TAG, "loginResult: ${data.copy(token = "${data.token.length}字符")}")
            LogUtil.d(
                UserRepository.LOGIN_TAG,
                "登录成功，后续请求都会带这个 token"
            )
            
            // Blank channel ids are skipped, so a previously stored value is not overwritten with
            // an empty string.
            data.channelId?.let {
                if (it.isNotEmpty()) {
                    SpUtil.putString(this, "KEY_CHANNEL", data.channelId)
                    LogUtil.d(TAG, "channel saved: ${data.channelId}")
                }
            }
            data.subChannelId?.let {
                if (it.isNotEmpty()) {
                    SpUtil.putString(this, "KEY_SUB_CHANNEL_ID", data.subChannelId)
                    LogUtil.d(TAG, "subChannelId saved: ${data.subChannelId}")
                }
            }
            // DeviceIDManager.initUMConfigure runs only when the login response sets umInit.
            if (data.umInit) {
                DeviceIDManager.initUMConfigure()
            }
            afterLogin()
        }

        // 4) userInfo 回包：按 isNoRisk 决定是否展示开屏广告
        viewModel.userInfoResult.observe(this) { userInfo ->
            LogUtil.d(TAG, "userInfoResult: $userInfo")
            LogUtil.d(TAG, "isNoRisk: ${App.isNoRisk}")

            // Reads the shared App.isNoRisk flag at the moment user info arrives; when it is true,
            // the ad callbacks later call goMain, and when it is false, the screen leaves straight
            // away.
            if (App.isNoRisk){
                showSplashAd()
            }else{
                goMain()
            }
        }

        // 5) openApp 回包：仅记录
        viewModel.openAppResult.observe(this) { res ->
            LogUtil.d(TAG, "openAppResult: $res")
        }
        viewModel.errorState.observe(this) { msg ->
            LogUtil.e(TAG, "启动链出错（无业务码的异常）：$msg")
        }
        viewModel.apiException.observe(this) { ex ->
            LogUtil.e(TAG, "启动链业务异常：code=${ex.code}，msg=${ex.msg}")
        }
    }

    /**
     * 本地 token 合法 / 新 token 下发后：
     *   1. 上报 openApp
     *   2. 拉 userInfo（结果观察者会按 isNoRisk 决定是否展示开屏广告）
     *   3. 拉余额
     *   4. 上报启动行为
     */
    private fun afterLogin() {
        // The four calls are issued without waiting on each other; only findUserInfo's result is
        // observed here to decide navigation.
        viewModel.openApp()
        viewModel.findUserInfo()
        viewModel.getBalance()
        viewModel.behaviorAdd(BehaviorTrigger.GAME_APP_START.value, "other","userInto","启动页","启动APP","","","启动页","")
    }

    /**
     * 进度条跑完或广告结束：无网络直入主界面，否则进入前置广告页
     */
    private fun goMain() {
        LogUtil.d(TAG, "goMain -> ")
        binding.progressBar.progress = 100
        // Stopping the timer first keeps a later tick from re-entering goMain.
        mainHandler.removeCallbacks(updatePBRunnable)
        // Without a network the ad page is skipped and MainActivity opens directly, still behind
        // the jumped guard.
        if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            ToastUtil.showMessage("网络未连接")
            if (!jumped) {
                jumped = true
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            return
        }
        if (!jumped) {
            jumped = true
            // If configuration never arrived, adData is still null and a default AdData is
            // created. Either way numberOfAds is forced to 3 and statusType to "3", and the same
            // object is stored locally and in AppDataManager.
            val adData = (this.adData ?: AdData()).apply {
                numberOfAds = DEFAULT_LOOK_AD_NUM
                statusType = "3"
            }
            this.adData = adData
            AppDataManager.adData = adData
            goPreAdPage()
            finish()
        }
    }

    /**
     * Failure callbacks and the close callback call goMain, which the jumped guard makes run once,
     * and the timer keeps ticking while the ad loads.
     */
    private fun showSplashAd() {
        LogUtil.d(TAG, "showSplashAd")
        AdShowManager.showSplashAd(
            this, binding.splashAdContainer, object : SplashAdStateDelegate(AdTrigger.APP_LAUNCH_SPLASH.value) {
                override fun onLoadSuccess(ecpmInfo: AdEcpmInfo?) {
                    super.onLoadSuccess(ecpmInfo)
                    if (ecpmInfo == null) return
                    LogUtil.d(TAG, "loadSuccess: $ecpmInfo")
                }

                override fun onLoadFail(errorMsg: String) {
                    super.onLoadFail(errorMsg)
                    LogUtil.d(TAG, "loadFail")
                    AdShowManager.preRewardAd(this@SplashActivity)
                    goMain()
                }

                override fun onShowSuccess(ecpmInfo: AdEcpmInfo?) {
                    super.onShowSuccess(ecpmInfo)
                    // Once an ad is visible the timer stops, so the timeout cannot cut it off;
                    // from here only the ad's own callbacks lead on.
                    mainHandler.removeCallbacks(updatePBRunnable)
                    AdShowManager.preRewardAd(this@SplashActivity)
                    // Reward-ad preloading happens before this null check, so it runs either way;
                    // the progress bar and logo are hidden only when ecpmInfo is present.
                    if (ecpmInfo == null) return
                    LogUtil.d(TAG, "showSuccess: $ecpmInfo")
                    binding.progressBar.visibility = View.GONE
                    binding.logo.visibility = View.GONE
                }

                override fun onShowFail(errorMsg: String) {
                    super.onShowFail(errorMsg)
                    LogUtil.d(TAG, "showFail: $errorMsg")
                    goMain()
                }

                override fun onAdClick(ecpmInfo: AdEcpmInfo?) {
                    super.onAdClick(ecpmInfo)
                    if (ecpmInfo == null) return
                    LogUtil.d(TAG, "clickAd: $ecpmInfo")
                }

                override fun onAdClose(closeType: Int, ecpmInfo: AdEcpmInfo?) {
                    super.onAdClose(closeType, ecpmInfo)
                    if (ecpmInfo != null) LogUtil.d(TAG, "adClose: $ecpmInfo")
                    goMain()
                }
            }
        )
    }

    private fun goPreAdPage() {
        // With the debug switch on, MainActivity opens instead of SplashAdsActivity.
        if (AppDataManager.isDebugForceMainActivityEnabled) {
            LogUtil.d(TAG, "调试开关生效：直接进首页")
            startActivity(Intent(this, MainActivity::class.java))
            finish()
            return
        }
        LogUtil.d(TAG, "进入前置广告页（固定 3 条）")
        val intent = Intent(this@SplashActivity, SplashAdsActivity::class.java).apply {
            // Tells SplashAdsActivity whether configuration loaded before the timer ran out.
            putExtra(SplashAdsActivity.EXTRA_INIT_ALL_CONFIG_SUCCESS, initAllConfigSuccess)
        }
        startActivity(intent)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending ticks so the runnable does not touch the binding after the activity is
        // gone.
        mainHandler.removeCallbacks(updatePBRunnable)
    }

    override fun isStatusBarLightMode(): Boolean = true

    companion object {
        private const val DEFAULT_LOOK_AD_NUM = 3
    }
}
