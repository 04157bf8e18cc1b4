/*
 * Shows a SplashFragment that asks the user to watch rewarded videos, then opens MainActivity once
 * the fragment reports the flow complete. The fragment is built from AdData, and every fragment
 * gets the same event listener, which loads images, throttles toasts and starts rewarded ads. If
 * the launch configuration was not complete on entry, the page shows a locally built fragment at
 * once and has SplashViewModel reload the configuration. When that arrives, it stores the config
 * in the shared managers, rebuilds the fragment unless a reward has started, then checks the token
 * or logs in before the post-login calls. A rewarded video advances the fragment's progress only
 * after a valid reward and after RewardSettleGate settles.
 */
package com.telroza.station.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.cssky.adadapter.model.AdEcpmInfo
import com.cssky.splash.data.SplashAdData
import com.cssky.splash.fragment.SplashFragment
import com.telroza.station.R
import com.telroza.station.ad1.AdIdGenerator
import com.telroza.station.ad1.AdShowManager
import com.telroza.station.ad1.AdTrigger
import com.telroza.station.ad1.App
import com.telroza.station.ad1.Config
import com.telroza.station.ad1.adaction.RewardAdStateDelegate
import com.telroza.station.ad1.support.AdSystemInfo
import com.telroza.station.ad1.support.AppDataManager
import com.telroza.station.ad1.support.GlideUtil
import com.telroza.station.ad1.support.LogUtil
import com.telroza.station.ad1.support.RewardSettleGate
import com.telroza.station.ad1.support.SpUtil
import com.telroza.station.ad1.support.SplashRunnableCompat
import com.telroza.station.ad1.support.mainHandler
import com.telroza.station.ad1.support.toAdSwitchConfig
import com.telroza.station.common.AdEntryBanner
import com.telroza.station.common.ToastUtil
import com.telroza.station.data.model.BehaviorTrigger
import com.telroza.station.data.repository.UserRepository
import com.telroza.station.databinding.ActivitySplashAdsBinding
import com.telroza.station.model.AdData
import com.telroza.station.ui.dialog.LoadingDialog
import com.telroza.station.ui.main.MainActivity
import com.telroza.station.viewmodel.SplashViewModel

class SplashAdsActivity : AppCompatActivity(){
    private lateinit var binding: ActivitySplashAdsBinding
    internal val TAG = "SplashAdsActivity"
    /**
     * Read once from AppDataManager when the activity is constructed and may be null, in which
     * case buildSplashFragment falls back to defaults; replaced when allConfigResult arrives.
     */
    private var adData: AdData? = AppDataManager.adData

    private var loadingDialog: LoadingDialog? = null
    /**
     * Set by the first reward request and never cleared in this class, so later config reloads
     * keep the current fragment.
     */
    private var rewardShown = false
    private var flowCompleted = false
    /**
     * Together with lastToastAt, remembers the last toast shown, measured on the elapsedRealtime
     * clock, for the repeat guard in showToast.
     */
    private var lastToastText: String? = null
    private var lastToastAt = 0L
    /**
     * The fragment currently in R.id.frame_layout, kept in step by switchFragment; addNum, updata
     * and removeCallback are called on whatever it holds.
     */
    var splashFragment: SplashFragment? = null
    /**
     * Generated once per activity instance and passed to every reward request made from this page.
     */
    private val adGroupId = AdIdGenerator.generateIdForAdGroupId()
    /**
     * Starts from the intent extra and is set true by the allConfigResult observer; the login
     * observers are registered only if it is still false when observeStartupChain runs.
     */
    private var initAllConfigSuccess = false
    /**
     * Must be assigned before buildSplashFragment runs, because every built fragment receives it;
     * initData assigns it before the first build.
     */
    private lateinit var splashListener: SplashFragment.SplashEventListener
    private val splashViewModel: SplashViewModel by lazy {
        ViewModelProvider(this)[SplashViewModel::class.java]
    }

    companion object {
        const val EXTRA_INIT_ALL_CONFIG_SUCCESS = "initAllConfigSuccess"
        /**
         * Returned by getRequiredAdCount and passed as the required ad count to SplashAdData.
         */
        private const val DEFAULT_LOOK_AD_NUM = 3
        /**
         * Used as the button cooldown whenever adData or its buttonCooldown is null.
         */
        private const val DEFAULT_BUTTON_COOLDOWN = 500L
        // 窗口内重复的 toast 文本只展示一次。
        private const val REPEAT_TOAST_GUARD_MS = 30_000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashAdsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initData()
    }
    private fun initData() {
        /*
         * 这里的 initAllConfigSuccess，仅用于告诉当前页面：
         * 进入本页之前是否已经拿到了完整的启动配置。
         * 为 false 时，由本页自己重拉配置并走登录兜底。
         */
        initAllConfigSuccess = intent.getBooleanExtra(EXTRA_INIT_ALL_CONFIG_SUCCESS, false)
        LogUtil.i(TAG, "【第二页路由】第二页 SplashAdsActivity 已加载（initAllConfigSuccess=$initAllConfigSuccess）")

        // Created before any reward request, because the same dialog is handed to each
        // RewardAdStateDelegate and dismissed in onDestroy.
        loadingDialog = LoadingDialog(this)
        LogUtil.i(
            TAG,
            "【图片排查】前置广告页取到的服务端数据: " +
                (adData?.let {
                    "statusType=${it.statusType}, " +
                        "numberOfAds=${it.numberOfAds}, " +
                        "imageJson(${it.imageJson?.size ?: 0}张)=${it.imageJson}, " +
                        "progressImageJson(${it.progressImageJson?.size ?: 0}张)=${it.progressImageJson}"
                } ?: "null（服务端未下发，页面用本地兜底数据 + 本地设计图 ic_bg）")
        )
        LogUtil.i(TAG, "【图片排查】initAllConfigSuccess=$initAllConfigSuccess")

        // One listener instance serves every SplashFragment this page builds, so its
        // toast-throttle state survives fragment rebuilds.
        splashListener = object :SplashFragment.SplashEventListener{
            override fun loadImg(img: ImageView, url: String?) {
                LogUtil.i(TAG, "【图片排查】收到服务端前置广告图地址，交给 Glide 加载: url=$url")
                GlideUtil.loadSplashImage(this@SplashAdsActivity, url ,img)
            }

            override fun setImg(img: ImageView) {
                // The local ic_bg image is always set here; the count only selects the log text,
                // and a null adData or imageJson counts as zero.
                val serverImageCount = adData?.imageJson?.size ?: 0
                val reason = if (serverImageCount > 0) "随后会被服务端图片覆盖"
                    else "服务端没下发图，这就是页面最终显示的图"
                LogUtil.i(
                    TAG, "【图片排查】铺本地设计图 ic_bg（服务端前置广告图 $serverImageCount 张，$reason）"
                )
                img.setImageResource(R.drawable.ic_bg)
            }

            override fun jumpUrl() {
                super.jumpUrl()
            }

            override fun showToast(msg: String) {
                val now = SystemClock.elapsedRealtime()
                // Only an identical message inside the window is dropped: "A" at 0 s is shown, "A"
                // at 10 s is skipped, "A" at 31 s is shown again, and a different text is shown at
                // once and restarts the window.
                if (msg == lastToastText && now - lastToastAt < REPEAT_TOAST_GUARD_MS) {
                    LogUtil.d(TAG, "重复提示已节流：$msg")
                    return
                }
                lastToastText = msg
                lastToastAt = now
                ToastUtil.showMessage(msg)
            }

            override fun complete() {
                flowCompleted = true
                /*
                 * complete() 表示整个“启动广告展示流程”已经结束：
                 *
                 * 1. 记住“用户已经看过一次启动广告”
                 * 2. 把启动广告次数 +1
                 * 3. 跳到 MainActivity，并带上 skipHomeInterstitial=true
                 */
                SpUtil.putBoolean(this@SplashAdsActivity, "FIRST_LOOK_ADS", true)
                // A missing count reads as 0, so the first completion stores 1; a stored 2 becomes
                // 3.
                val adsNum =
                    SpUtil.getInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", 0) + 1
                SpUtil.putInt(this@SplashAdsActivity, "KEY_USER_LOOK_COUNT", adsNum)
                val intent = Intent(this@SplashAdsActivity, MainActivity::class.java)
                intent.putExtra(MainActivity.EXTRA_SKIP_HOME_INTERSTITIAL, true)
                startActivity(intent)
                // Finishing removes this page from the back stack, so returning from MainActivity
                // does not reopen it.
                this@SplashAdsActivity.finish()
            }

            override fun loadImg2(img: ImageView, url: String?) {
                GlideUtil.loadImage(this@SplashAdsActivity, url ,img)
            }

            override fun showReward(hasLookAdNum: Int) {
                showRewardedVideoAd(hasLookAdNum)
            }
        }
        observeStartupChain()

        /*
         * 这里把 SDK 初始化和启动广告拿数据做解耦，分两种情况：
         *
         * - 如果当前页没有拿到完整启动配置，那就：
         * a. 先初始化 SDK
         * b. SDK 初始化完成后，预加载当前页可能会用到的启动广告
         * c. 立刻先显示一个本地可展示的 SplashFragment
         * d. 再继续走登录兜底，用远端配置替换当前页
         *
         * - 如果当前页已经拿到完整启动配置，那就：
         * a. 先预加载启动广告
         * b. 再展示服务端数据版页面
         */
        if (!initAllConfigSuccess) {
            // The SDK callback does not call preLoad directly; it posts it through mainHandler.
            App.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
                mainHandler.post {
                    preLoad()
                }
            }
            // Built from whatever adData holds now, possibly null, so the page has content while
            // the configuration reloads.
            switchFragment(buildSplashFragment())
            // The result is delivered to the allConfigResult observer registered in
            // observeStartupChain.
            splashViewModel.loadAllConfiguration()
        } else {
            // The ad is requested for preload before the fragment that can start it is shown.
            preLoad()
            switchFragment(buildSplashFragment())
        }
    }

    private fun observeStartupChain() {
        /*
         * 下面这两个 observer，构成了启动链路的“接管段”：
         *
         * 1. allConfigResult
         * - 说明透传的动态数据没成功 / 仍未下发
         * - 前置广告页自己重新拉系统配置和广告信息
         * - 然后手动把后续链路继续下去
         *
         * 2. loginValidResult / loginResult
         * - 本地 token 校验未通过时，前置广告页补登录
         * - 校验通过或登录成功后继续 openApp -> findUserInfo -> getBalance
         */
        splashViewModel.allConfigResult.observe(this) {
            LogUtil.i(TAG, "【登录兜底】前置广告页重拉系统配置成功，接管启动链")
            initAllConfigSuccess = true
            // Each part of sys is optional, so a missing sys leaves Config unchanged and passes
            // null configs to AppDataManager.
            it.sys?.ad?.let { ad -> Config.setAdConfig(ad) }

            AppDataManager.systemInfoData = AdSystemInfo(it.sys?.ad)
            AppDataManager.setUserAdConfigs(
                it.sys?.userAdConfigNormal?.toAdSwitchConfig(),
                it.sys?.userAdConfigMember?.toAdSwitchConfig()
            )

            // The SDK init is requested again here, regardless of the earlier call in initData.
            App.instance.initADSDK {
                LogUtil.d(TAG, "adSdk init success...")
            }

            adData = it.advertisement
            AppDataManager.adData = it.advertisement
            // A non-numeric or missing id becomes 0, for example "12a" gives 0 and "12" gives 12.
            App.instance.adId = it.sys?.ad?.id?.toIntOrNull() ?: 0

            SpUtil.putInt(this, "LOOK_ADS", 1)
            // Rebuilding would replace the fragment that is counting the user's watched ads, so
            // the swap happens only before the first reward request.
            if (!rewardShown) {
                switchFragment(buildSplashFragment())
            } else {
                LogUtil.d(TAG, "【登录兜底】用户已开始观看，保留当前 Fragment 不重建")
            }

            // The token check and login start only from here, after the reloaded config has been
            // stored.
            continueStartupChain()
        }
        // Checked once while registering; because allConfigResult flips the flag later, the login
        // observers exist only on pages that entered without full config.
        if (!initAllConfigSuccess) {
            splashViewModel.loginValidResult.observe(this) {
                if (!it.valid) {
                    LogUtil.d(UserRepository.LOGIN_TAG, "【登录兜底】本地 token 校验未通过，前置广告页触发重新登录")
                    splashViewModel.startLogin(true)
                } else {
                    LogUtil.d(UserRepository.LOGIN_TAG, "【登录兜底】本地 token 校验通过，直接接上后续流程")
                    runAfterLogin()
                }
            }
            splashViewModel.loginResult.observe(this) {
                LogUtil.d(UserRepository.LOGIN_TAG, "【登录兜底】前置广告页登录成功")
                runAfterLogin()
            }
        }
    }


    private fun continueStartupChain() {
        /*
         * continueStartupChain() 在“系统配置”拿到之后，把登录态接上：
         *
         * - 如果本地已经有 token，就先 loginValid()
         * - 只有校验通过，才真正进入 runAfterLogin()
         * - 否则说明本地状态其实不可靠，先补登录
         *
         * - 如果本地没有 token，就直接 startLogin()
         */
        val token = SpUtil.getString(this, "TOKEN")
        // Both a null token and an empty string go straight to startLogin.
        if (!token.isNullOrEmpty()) {
            splashViewModel.loginValid()
        } else {
            splashViewModel.startLogin()
        }
    }

    /**
     * Reached either from a valid token or from a successful login; it fires openApp, findUserInfo
     * and getBalance in that order, then records the app-start behavior.
     */
    private fun runAfterLogin() {
        splashViewModel.openApp()
        splashViewModel.findUserInfo()
        splashViewModel.getBalance()
        splashViewModel.behaviorAdd(
            BehaviorTrigger.GAME_APP_START.value,
            "other",
            "userInto",
            "广告页",
            "启动APP",
            "",
            "",
            "启动页",
            "",
        )
    }


    private fun buildSplashFragment(): SplashFragment {
        /*
         * 这个方法专门负责把“当前页该如何展示广告”的数据整理成 SplashAdData：
         *
         * - 多少个广告
         * - 每个广告拿哪张图
         * - 进度图地址
         * - 标题
         * - 是否未成年
         * - 按钮冷却时间
         * - 悬浮下载地址和图标
         * - 成年提示文案
         */
        // 空白标题或占位标题不展示
        val titleOfAds = adData?.titleOfAds?.takeIf { it.isNotBlank() && it != "啦啦啦" }
        val adUiData = SplashAdData(
            getRequiredAdCount(),
            adData?.imageJson,
            adData?.progressImageJson,
            adData?.imageAdCountJson,
            titleOfAds,
            adData?.isMinor == "0",
            adData?.buttonCooldown ?: DEFAULT_BUTTON_COOLDOWN,
            adData?.floatingTrafficDownloadUrl,
            adData?.floatingTrafficIcon,
            adData?.adultPromptText,
        )

        /*
         * 依赖模块的 runnable 可能尚未初始化：
         * 1. 可用时正常创建 SplashFragment 并安装 runnable
         * 2. 不可用时只绑定视图，不装配 runnable
         */
        val runnableUsable = SplashRunnableCompat.isUsable()
        // The second argument is the inverse of runnableUsable, so the fragment is told whether it
        // must skip runnable setup.
        val splashFragment = SplashFragment.newInstance(
            adUiData,
            !runnableUsable
        )
        if (runnableUsable) {
            SplashRunnableCompat.install(splashFragment)
        }
        splashFragment.setSplashEventListener(splashListener)
        return splashFragment
    }

    /** 解绑 Fragment 回调；依赖模块未初始化时只记日志，不中断流程。 */
    internal fun removeSplashCallback() {
        // runCatching catches any exception from removeCallback, and a null splashFragment makes
        // this a no-op.
        val t = runCatching { splashFragment?.removeCallback() }.exceptionOrNull()
        if (t != null) {
            LogUtil.d(TAG,"跳过 Fragment.removeCallback()：依赖模块 runnable 未初始化（${t.message}）")
        }
    }


    private fun showRewardedVideoAd(hasLookAdNum: Int) {
        /*
         * 用户一点激励按钮，就正式标记“已经开始观看广告”。
         * 之后系统配置重拉成功时，不再重建当前 Fragment。
         */
        rewardShown = true
        // The dialog is shown only while the activity is alive and the dialog is not already
        // visible, which avoids showing it on a finishing window.
        if (!isFinishing && !isDestroyed && loadingDialog?.isShowing != true) {
            loadingDialog?.show()
        }
        AdEntryBanner.show(R.string.pre_ad_ad_loading_toast)
        AdShowManager.showRewardAd(
            this,
            object : RewardAdStateDelegate(
                AdTrigger.PRE_AD_PAGE.value,
                adGroupId,
                true,
                hasLookAdNum + 1,
                loadingDialog,
                this
            ){
                // Belongs to this delegate instance, so each reward request starts as incomplete
                // until onReward reports a valid reward.
                private var isComplete = false
                override fun onAdLoadError(errorCode: Int, errorMsg: String) {
                    super.onAdLoadError(errorCode, errorMsg)
                    AdEntryBanner.dismiss()
                }
                override fun onAdClose(adEcpmInfo: AdEcpmInfo?, transId: String?) {
                    super.onAdClose(adEcpmInfo, transId)
                    AdEntryBanner.dismiss()
                    /*
                     * 先解绑旧回调，再等奖励结算完成，
                     * 完整观看才推进进度。
                     */
                    removeSplashCallback()
                    // The progress step waits for the settle gate, so addNum runs only after
                    // settlement and only if isComplete was set; a closed ad without a valid
                    // reward leaves the count unchanged.
                    RewardSettleGate.awaitSettle(this@SplashAdsActivity) {
                        if(isComplete) {
                                splashFragment?.addNum()
                        } else {
                            LogUtil.d(TAG,"广告未完整观看，进度保持")
                        }
                    }
                }
                override fun onReward(
                    adEcpmInfo: AdEcpmInfo?,
                    transId: String?,
                    isRewardValid: Boolean,
                    rewardType: Int,
                    extraInfo: Bundle?
                ) {
                    super.onReward(adEcpmInfo, transId, isRewardValid, rewardType, extraInfo)
                    if(isRewardValid){
                        isComplete = true
                    }
                }
            },
            App.memberStatus != 0
        )
    }

    private fun switchFragment(targetFragment: Fragment?) {
        /*
         * 本地兜底配置 Fragment 和服务端配置 Fragment，本质上都是 SplashFragment。
         * 这里直接用 replace(...).commitNow() 替换掉 R.id.frame_layout 里的旧页面，
         * 也就是：
         *
         * 1. 把旧的 SplashFragment 移除掉
         * 2. 把新的 SplashFragment 塞进去
         * 3. commitNow() 让这次页面替换立刻同步生效
         *
         * 当前页一开始可能先显示本地兜底内容，
         * 等 initAllConfig 成功后，再切成服务端数据内容。
         *
         * 当前页若已开始激励广告，不会通过本方法重建页面（见 observeStartupChain 中对 rewardShown 的判断）。
         */
        if (targetFragment == null) return
        // commitNow runs the replace synchronously, so splashFragment below already refers to the
        // attached fragment.
        supportFragmentManager.beginTransaction()
            .replace(R.id.frame_layout, targetFragment)
            .commitNow()
        // The safe cast leaves splashFragment null if a non-SplashFragment is ever passed.
        splashFragment = targetFragment as? SplashFragment
    }

    private fun preLoad() {
        /*
         * 预先帮当前页把激励广告拉起来。
         */
        AdShowManager.preRewardAd(this)
    }

    private fun getRequiredAdCount(): Int {
        // Always 3; adData's numberOfAds is only logged in this class and does not feed this
        // count.
        return DEFAULT_LOOK_AD_NUM
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume")
        // Runs on every resume, including the return from a rewarded video, and does nothing while
        // no fragment is attached.
        splashFragment?.updata()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unbinds the fragment callback and closes a visible dialog before dropping the reference,
        // so a reward callback cannot use a dialog from a destroyed page.
        removeSplashCallback()
        if (loadingDialog?.isShowing == true) loadingDialog?.dismiss()
        loadingDialog = null
    }
}
