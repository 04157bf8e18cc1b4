package com.telroza.station.ui.main

import android.app.ActivityManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.telroza.station.R
import com.telroza.station.ad.AdHelper
import com.telroza.station.ad.AdSdkBootstrap
import com.telroza.station.ad1.AdTrigger
import com.telroza.station.ad1.support.RewardSettleGate
import com.telroza.station.adapter.HomeListAdapter
import com.telroza.station.common.AdEntryBanner
import com.telroza.station.common.base.BaseActivity
import com.telroza.station.common.base.BaseViewModel
import com.telroza.station.data.GameScriptParser
import com.telroza.station.data.GameTuneOptionsProvider
import com.telroza.station.databinding.ActivityMainBinding
import com.telroza.station.dialog.DialogHelper
import com.telroza.station.dialog.TuneOptionsSheet
import com.telroza.station.ui.news.NewsActivity
import com.telroza.station.widget.LoadMoreScrollListener
import com.telroza.station.widget.MaxHeightFrameLayout
import com.telroza.station.widget.SearchLengthFilter
import com.telroza.station.widget.extendUnderStatusBar

import kotlin.system.exitProcess

/**
 * APP 首页：顶部工具栏入口、资讯列表、底部信息流广告，以及加载 / 搜索 / 游戏调优各弹窗流程。
 */
class MainActivity : BaseActivity<ActivityMainBinding, BaseViewModel>() {

    override fun getViewBinding() = ActivityMainBinding.inflate(layoutInflater)

    private lateinit var mainViewModel: MainViewModel
    private lateinit var homeListAdapter: HomeListAdapter

    // ---------------- 加载流程 ----------------
    /** 当前加载进度（0..100）。 */
    private var progress = 0
    /** 加载是否进行中。 */
    private var loading = false
    /** 当前加载流程对应的加载弹窗。 */
    private var loadingDialog: Dialog? = null
    /** 加载弹窗内的进度文字。 */
    private var loadingPercentText: TextView? = null
    /** 当前加载弹窗内进度条。 */
    private var loadingProgressBar: ProgressBar? = null
    /** 当前加载流程类型（启动加载 / 资源搜索 / 扩大搜索 / 游戏配置调优 / 初始化）。 */
    private var loadingKind: LoadingKind = LoadingKind.NONE
    /** 当前广告流程对应的加载类型（用于广告返回后恢复对应流程）。 */
    private var adFlowKind: LoadingKind = LoadingKind.NONE
    /** 激励广告是否被中断；中断后点击进度区可重新播放。 */
    private var adInterrupted = false
    private val loadHandler = Handler(Looper.getMainLooper())

    /** 是否处于后台。 */
    private var isInBackground = false

    /** 底部信息流广告是否已被关闭；回到首页时重新拉起。 */
    private var bottomFeedAdClosed = false

    /**
     * 首页广告因业务弹窗 / 加载流程仍在进行而推迟，
     * 等业务流程与业务弹窗全部关闭后再补弹。
     */
    private var deferredHomeAdPending = false

    /** 资源搜索 Dialog（弹窗 2）。 */
    private var searchDialog: Dialog? = null

    /** 搜索结果 Dialog（弹窗 4）。 */
    private var searchResultDialog: Dialog? = null

    /** 扩大搜索完成提示 Dialog（弹窗 6）。 */
    private var searchFixDialog: Dialog? = null

    /** 游戏配置调优选项面板（弹窗 8）。 */
    private var tuneOptionsSheet: TuneOptionsSheet? = null

    /** 初始化即将完成提示 Dialog（弹窗 9）。 */
    private var initFixDialog: Dialog? = null

    /** 加载进度每 [LOAD_STEP_DELAY] 走一步：到 [AD_TRIGGER_PROGRESS] 时暂停并播放激励广告，到 100 时收口。 */
    private val loadStep = object : Runnable {
        override fun run() {
            if (!loading) return
            progress++
            renderLoadingProgress()
            when {
                progress == AD_TRIGGER_PROGRESS -> showRewardAd()
                progress >= 100 -> onLoadingReached100()
                else -> loadHandler.postDelayed(this, LOAD_STEP_DELAY)
            }
        }
    }

    /** 打开默认搜索弹窗（无预填关键词）。 */
    private val openSearchDialogRunnable = Runnable { showResourceSearchDialog() }

    /** 启动加载到 100% 后：关闭加载弹窗，延迟后打开默认搜索弹窗。 */
    private val launchDoneRunnable = Runnable {
        releaseDialogFeedAd()
        loadingDialog?.dismiss()
        loadingDialog = null
        loadingPercentText = null
        loadingProgressBar = null
        loadHandler.postDelayed(openSearchDialogRunnable, SEARCH_POPUP_OPEN_DELAY)
    }

    /** 游戏配置调优加载到 100% 后：关闭加载弹窗并打开选项面板。 */
    private val tuneOpenOptionsRunnable = Runnable {
        transitionLocked = false
        stopLoadingTickerAndDismiss()
        loadingKind = LoadingKind.NONE
        showTuneOptionsSheet()
    }

    /** 游戏初始化加载 100% 后：弹窗 9「初始化即将完成」。 */
    private val initDoneRunnable = Runnable {
        transitionLocked = false
        stopLoadingTickerAndDismiss()
        loadingKind = LoadingKind.NONE
        showInitFixDialog()
    }

    /** 加载 100% 后切换到下一弹窗期间的锁，禁止点外部关闭 / 取消。 */
    private var transitionLocked = false

    /** 延迟确认后标记"真切后台"的 Runnable；进程仍可见时稍后再查。 */
    private val markBackgroundRunnable = object : Runnable {
        override fun run() {
            if (!isAppProcessVisible()) {
                isInBackground = true
                Log.d(TAG, "APP退到后台，标记isInBackground=true")
            } else {
                loadHandler.postDelayed(this, BACKGROUND_CONFIRM_DELAY_MS)
            }
        }
    }

    /** 当前弹窗内信息流广告的容器。 */
    private var dialogFeedAdContainer: FrameLayout? = null

    /** 上次进入调优流程的游戏名。 */
    private var lastTuneGameName: String? = null

    /** 上次进入调优流程对应的后端下发脚本；为空时回落本地占位数据（[GameTuneOptionsProvider]）。 */
    private var lastTuneScript: String? = null

    /** 上次搜索的关键词。 */
    private var lastSearchKeyword: String = ""

    private var searchInputView: EditText? = null

    // ---------------- 功能激活引导弹窗 ----------------
    /** 功能激活引导 Dialog。 */
    private var activateDialog: Dialog? = null

    /** 功能激活引导弹窗广告容器。 */
    private var activateAdContainer: ViewGroup? = null

    /** 激活引导广告是否正在播放（防止重复触发）。 */
    internal var activateAdPlaying = false

    /** 前后台切换开屏广告的全屏容器。 */
    internal var splashAdContainer: ViewGroup? = null

    override fun initView() {
        Log.d(TAG, "【第二页路由】第二页 MainActivity 已加载")
        mainViewModel = ViewModelProvider(this)[MainViewModel::class.java]

        // 工具栏处于状态栏后面：内容下移状态栏高度，避免被遮挡
        binding.toolbar.extendUnderStatusBar((TOOLBAR_HEIGHT_DP * resources.displayMetrics.density).toInt())
        // ---------------- 顶部工具栏：更多资源 / 资讯 ----------------
        setupToolbarEntries()

        // ---------------- 首页资讯列表 ----------------
        setupRecyclerView()
        // 显式启动广告 SDK 初始化
        AdSdkBootstrap.start(this)
        // 底部信息流广告
        setupBottomAd()
        // 提前拉取并缓存广告
        AdHelper.preloadAds(this)
        // ViewModel 数据监听
        observeViewModel()

        mainViewModel.loadHomeData(packageName)

        // ---------------- 功能激活引导弹窗 ----------------
        scheduleActivateGuideIfNeeded()

        // ---------------- 首页插屏广告：从前置广告页进入时跳过 ----------------
        if (! intent.getBooleanExtra(EXTRA_SKIP_HOME_INTERSTITIAL, false)) {
            loadHandler.postDelayed({ showHomeInterstitialWhenIdle() }, HOME_INTERSTITIAL_DELAY_MS)
        } else {
            Log.d(TAG, "从前置广告页进入首页，跳过首次首页插屏")
        }
    }

    /** 当前进程是否是系统认定的可见前台进程。 */
    private fun isAppProcessVisible(): Boolean {
        return try {
            val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            am.runningAppProcesses
                ?.firstOrNull { it.processName == packageName }
                ?.importance
                ?.let { it <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE }
                ?: false
        } catch (e: Exception) {
            Log.w(TAG, "查询进程可见性失败，按已切后台处理", e)
            false
        }
    }

    /**
     * onStop 后延迟 [BACKGROUND_CONFIRM_DELAY_MS] 确认是否真切后台；
     * [onResume] 按 [isInBackground] 决定是否展示前后台切换开屏广告。
     */
    override fun onStart() {
        super.onStart()
        loadHandler.removeCallbacks(markBackgroundRunnable)
    }

    override fun onStop() {
        super.onStop()
        loadHandler.removeCallbacks(markBackgroundRunnable)
        loadHandler.postDelayed(markBackgroundRunnable, BACKGROUND_CONFIRM_DELAY_MS)
    }

    override fun onResume() {
        super.onResume()
        // 从后台切回：业务流程空闲时展示前后台切换开屏广告，否则推迟
        if (isInBackground) {
            isInBackground = false
            if (isBusinessFlowBusy()) {
                deferredHomeAdPending = true
                Log.d(TAG, "切回前台的开屏广告推迟：业务弹窗/加载流程仍在进行")
            } else {
                Log.d(TAG, "APP切回前台，展示前后台切换开屏广告")
                showSplashAdOnForeground()
            }
        }
        // 返回首页：若底部信息流广告曾被关闭，重新发起请求
        if (bottomFeedAdClosed) {
            bottomFeedAdClosed = false
            Log.d(TAG, "返回首页：底部信息流广告已被关闭，重新拉起")
            requestBottomFeedAd()
        }
    }

    /**
     * 展示前后台切换开屏广告：在 android.R.id.content 根视图覆盖一个全屏容器，
     * 广告结束后移除容器。
     */
    private fun showSplashAdOnForeground() {
        val root = findViewById<ViewGroup>(android.R.id.content) ?: return
        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.WHITE)
        }
        root.addView(container)
        splashAdContainer = container

        val splashHeight = resources.displayMetrics.heightPixels
        Log.d(TAG, "展示前后台切换开屏广告 height=$splashHeight")
        AdHelper.showSplashAd(
            this, container, splashHeight,
            AdTrigger.APP_SWITCH_SPLASH.value, SplashAdForegroundCloseCallback(root, container, this)
        )
    }

    /** 检查主页面是否有任意业务 Dialog 正在展示。 */
    private fun isAnyBusinessDialogShowing(): Boolean =
        (loadingDialog?.isShowing == true) ||
                (searchDialog?.isShowing == true) ||
                (searchResultDialog?.isShowing == true) ||
                (searchFixDialog?.isShowing == true) ||
                (tuneOptionsSheet?.isShowing == true) ||
                (initFixDialog?.isShowing == true) ||
                (activateDialog?.isShowing == true)

    /** 当前是否有业务弹窗在展示 / 加载流程在进行，供首页广告推迟的判定。 */
    private fun isBusinessFlowBusy(): Boolean = isAnyBusinessDialogShowing() || loading || transitionLocked

    /**
     * 首页插屏入口：
     *  - 业务流程已全部关闭：直接展示首页插屏广告
     *  - 仍有业务弹窗/加载流程在进行：[deferredHomeAdPending] = true，
     *    由 [releaseDeferredHomeAdIfIdle] 在业务流程全部关闭后补弹
     */
    private fun showHomeInterstitialWhenIdle() {
        if (isBusinessFlowBusy()) {
            deferredHomeAdPending = true
            Log.d(TAG, "首页插屏推迟：业务弹窗/加载流程仍在进行")
        } else {
            showHomeInterstitialAd()
        }
    }

    /**
     * 各收口方法（[stopLoadingTickerAndDismiss] / [dismissSearchDialog] / [dismissSearchResultDialog] /
     * [dismissSearchFixDialog] 等）末尾调用：确认全流程空闲后补弹推迟的首页插屏广告。
     */
    private fun releaseDeferredHomeAdIfIdle() {
        if (! deferredHomeAdPending) return
        loadHandler.post {
            if (deferredHomeAdPending && ! isBusinessFlowBusy()) {
                deferredHomeAdPending = false
                Log.d(TAG, "业务弹窗已全部关闭，补弹首页插屏")
                showHomeInterstitialAd()
            }
        }
    }

    /** 展示首页插屏广告。 */
    private fun showHomeInterstitialAd() {
        Log.d(TAG, "展示首页插屏广告")
        AdHelper.showInterstitialAd(this, AdTrigger.HOME_INTERS.value, HomeInterstitialClosedCallback, true)
    }

    override fun onDestroy() {
        loading = false
        loadHandler.removeCallbacks(loadStep)
        loadHandler.removeCallbacks(launchDoneRunnable)
        loadHandler.removeCallbacks(openSearchDialogRunnable)
        loadHandler.removeCallbacks(tuneOpenOptionsRunnable)
        loadHandler.removeCallbacks(initDoneRunnable)
        releaseDialogFeedAd()
        loadingDialog?.dismiss()
        searchDialog?.dismiss()
        searchResultDialog?.dismiss()
        searchFixDialog?.dismiss()
        tuneOptionsSheet?.dismiss(); tuneOptionsSheet = null
        initFixDialog?.dismiss(); initFixDialog = null
        AdEntryBanner.dismiss()
        // 销毁功能激活引导弹窗 + 广告
        AdHelper.releaseAdContainer(activateAdContainer)
        activateAdContainer = null
        activateDialog?.dismiss()
        activateDialog = null
        // 防止退到后台定时器泄漏
        loadHandler.removeCallbacks(markBackgroundRunnable)
        splashAdContainer?.let {
            findViewById<ViewGroup>(android.R.id.content)?.removeView(it)
        }
        splashAdContainer = null
        // 释放底部信息流广告容器
        AdHelper.releaseAdContainer(binding.layoutAdSdk)
        super.onDestroy()
    }

    // ---------------- 顶部工具栏入口 ----------------

    private fun setupToolbarEntries() {
        // 更多资源：打开资源搜索 Dialog（弹窗 2），预填上次关键词
        binding.layoutMoreResource.setOnClickListener {
            showResourceSearchDialog(lastSearchKeyword)
        }
        binding.layoutNews.setOnClickListener {
            startActivity(Intent(this, NewsActivity::class.java))
        }
    }

    // ---------------- 首页资讯列表 ----------------

    private fun setupRecyclerView() {
        homeListAdapter = HomeListAdapter(
            { appEntry ->
                // 列表 item 点击 → 游戏配置调优加载流程
                startGameTuneFlow(appEntry.name, appEntry.iconUrl, appEntry.script)
            },
            {
                // Banner 点击 → 启动加载流程（弹窗 1）
                startLaunchFlow()
            },
            {
                // 错误条点击重试 → 重新请求首页数据
                mainViewModel.retry(packageName)
            }
        )
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(this@MainActivity)
            adapter = homeListAdapter
            addOnScrollListener(LoadMoreScrollListener { mainViewModel.loadNextPage() })
        }
    }

    private fun observeViewModel() {
        mainViewModel.homeItems.observe(this) { list ->
            homeListAdapter.updateData(list)
            // 数据替换后把列表滚回顶部
            binding.recyclerView.scrollToPosition(0)
        }
        mainViewModel.appendItems.observe(this) { list ->
            homeListAdapter.appendEntries(list)
        }
        mainViewModel.loadState.observe(this) { state ->
            homeListAdapter.setLoadState(state)
        }
        mainViewModel.isLoading.observe(this, Observer(ObserveViewModelBooleanCallback))
        mainViewModel.error.observe(this) { msg ->
            msg?.let {
                showToast(getString(R.string.list_load_failed_toast, it))
                mainViewModel.clearError()
            }
        }
    }

    // ---------------- 底部 APP 内信息流广告 ----------------

    private fun setupBottomAd() {
        // 最大高度约 160dp，避免广告撑满屏
        binding.layoutAdSdk.maxHeightPx = (MAX_FEED_AD_HEIGHT_DP * resources.displayMetrics.density).toInt()
        // 把底部内边距抬到系统栏之上，保证广告条完整可见
        ViewCompat.setOnApplyWindowInsetsListener(binding.layoutAdSdk) { v, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.requestApplyInsets(binding.layoutAdSdk)
        requestBottomFeedAd()
    }

    /** 请求底部信息流广告（填充至主页底部广告容器）。 */
    private fun requestBottomFeedAd() {
        Log.d(TAG, "请求底部信息流广告")
        AdHelper.showFeedAd(
            this,
            binding.layoutAdSdk,
            AdTrigger.HOME_BOTTOM_FEED.value,
            onAdClosed = {
                Log.d(TAG, "底部信息流广告已关闭，标记为回到首页时重新拉起")
                bottomFeedAdClosed = true
            }
        )
    }

    // ---------------- 加载流程：启动加载 / 游戏配置调优 / 初始化 + 资源搜索 ----------------

    /** 加载流程类型 */
    private enum class LoadingKind { NONE, LAUNCH, RESOURCE_SEARCH, WIDEN_SEARCH, GAME_TUNE, INITIALIZE }

    companion object {
        private const val TAG = "MainActivity"
        const val EXTRA_SKIP_HOME_INTERSTITIAL = "skipHomeInterstitial"
        internal const val PREF_ACTIVATE_GUIDE = "pref_activate_guide"
        internal const val KEY_ASSIST_ACTIVATED = "assist_activated"
        /** 本次进程内是否已展示过功能激活引导弹窗，避免再进主页重复弹出。 */
        private var activateGuideShownThisLaunch = false
        /** 弹窗编号。 */
        private const val SEARCH_POPUP_ID = 2
        private const val RESULT_POPUP_ID = 4
        private const val FIX_POPUP_ID = 6

        /** 游戏配置调优加载弹窗编号。 */
        private const val TUNE_POPUP_ID = 7

        /** 初始化加载弹窗编号。 */
        private const val INIT_POPUP_ID = 9

        /** 弹窗 6 关闭后是否强制退出进程。 */
        private const val FORCE_EXIT_AFTER_FIX_DIALOG = true

        /** 弹窗 9 关闭后是否强制退出进程。 */
        private const val FORCE_EXIT_AFTER_INIT_FIX_DIALOG = true

        /** 加载进度到此值时暂停并播放激励广告。 */
        private const val AD_TRIGGER_PROGRESS = 50

        /** 启动加载完成后，延迟打开默认搜索弹窗（弹窗 2）。 */
        private const val SEARCH_POPUP_OPEN_DELAY = 5_000L

        /** 信息流广告容器最大高度。 */
        private const val MAX_FEED_AD_HEIGHT_DP = 160

        /** 进入首页后延迟展示首页插屏。 */
        private const val HOME_INTERSTITIAL_DELAY_MS = 1_000L

        /** 加载到 100% 后切到下一弹窗前的停留时长。 */
        private const val LAUNCH_DONE_HOLD_MS = 400L

        /** 功能激活引导弹窗展示延迟。 */
        private const val GUIDE_SHOW_DELAY_MS = 500L

        /** 顶部工具栏高度 56dp。 */
        private const val TOOLBAR_HEIGHT_DP = 56

        /** 进度条 tick 周期。 */
        private const val LOAD_STEP_DELAY = 100L

        /** 进后台确认时长。 */
        private const val BACKGROUND_CONFIRM_DELAY_MS = 1_000L
    }

    /** 激励广告被中断后点击进度区：重新播放激励广告。 */
    private fun onLoadingProgressTouch() {
        if (loadingKind == LoadingKind.NONE) return
        if (!adInterrupted) return
        showRewardAd()
    }

    /** 激励广告未完成时的 Toast 资源。 */
    private fun LoadingKind.adIncompleteToastRes(): Int =
        when (this) {
            LoadingKind.LAUNCH -> R.string.launch_ad_incomplete_toast
            LoadingKind.RESOURCE_SEARCH, LoadingKind.WIDEN_SEARCH -> R.string.search_ad_incomplete_toast
            LoadingKind.GAME_TUNE -> R.string.tune_ad_incomplete_toast
            LoadingKind.INITIALIZE -> R.string.init_ad_incomplete_toast
            LoadingKind.NONE -> R.string.tune_ad_incomplete_toast
        }

    /** 激励广告被取消时的 Toast 资源。 */
    private fun LoadingKind.adCancelToastRes(): Int =
        when (this) {
            LoadingKind.INITIALIZE -> R.string.init_ad_cancel_toast
            else -> adIncompleteToastRes()
        }

    /** 点外部关闭加载弹窗时的暂停 Toast 资源。 */
    private fun LoadingKind.pauseToastRes(): Int? =
        when (this) {
            LoadingKind.LAUNCH -> R.string.launch_paused_toast
            LoadingKind.RESOURCE_SEARCH, LoadingKind.WIDEN_SEARCH -> R.string.search_paused_toast
            LoadingKind.GAME_TUNE -> R.string.tune_paused_toast
            LoadingKind.INITIALIZE -> R.string.init_paused_toast
            LoadingKind.NONE -> null
        }

    private fun LoadingKind.dialogFeedTrigger(): AdTrigger =
        when (this) {
            LoadingKind.LAUNCH -> AdTrigger.LAUNCH_LOAD_DIALOG_FEED
            LoadingKind.RESOURCE_SEARCH -> AdTrigger.RESOURCE_SEARCH_DIALOG_FEED
            LoadingKind.WIDEN_SEARCH -> AdTrigger.WIDEN_SEARCH_DIALOG_FEED
            LoadingKind.GAME_TUNE -> AdTrigger.TUNE_ENV_DIALOG_FEED
            LoadingKind.INITIALIZE -> AdTrigger.INIT_DIALOG_FEED
            LoadingKind.NONE -> AdTrigger.LAUNCH_LOAD_DIALOG_FEED
        }

    private fun LoadingKind.loadingLayoutRes(): Int =
        when (this) {
            LoadingKind.GAME_TUNE -> R.layout.dialog_tune_semi
            LoadingKind.INITIALIZE -> R.layout.dialog_init_semi
            else -> R.layout.dialog_launch_semi
        }

    private fun LoadingKind.popupTag(): Int =
        when (this) {
            LoadingKind.LAUNCH -> 1
            LoadingKind.RESOURCE_SEARCH -> 3
            LoadingKind.WIDEN_SEARCH -> 5
            LoadingKind.GAME_TUNE -> TUNE_POPUP_ID
            LoadingKind.INITIALIZE -> INIT_POPUP_ID
            LoadingKind.NONE -> 0
        }

    /** 各加载页进度条触点的 id。 */
    private fun LoadingKind.progressTouchId(): Int =
        when (this) {
            LoadingKind.GAME_TUNE, LoadingKind.INITIALIZE -> R.id.tuneProgressTouch
            else -> R.id.launchProgressTouch
        }

    /** 各加载页进入广告时的提示。 */
    private fun LoadingKind.adEnterToastRes(): Int? =
        when (this) {
            LoadingKind.LAUNCH -> R.string.launch_ad_loading_toast
            LoadingKind.RESOURCE_SEARCH, LoadingKind.WIDEN_SEARCH -> R.string.search_ad_loading_toast
            LoadingKind.GAME_TUNE -> R.string.tune_ad_loading_toast
            LoadingKind.INITIALIZE -> R.string.init_ad_loading_toast
            LoadingKind.NONE -> null
        }

    /** 各加载页激励广告的触发点。 */
    private fun LoadingKind.adRewardTrigger(): AdTrigger =
        when (this) {
            LoadingKind.LAUNCH -> AdTrigger.LAUNCH_LOAD_REWARD
            LoadingKind.RESOURCE_SEARCH -> AdTrigger.RESOURCE_SEARCH_REWARD
            LoadingKind.WIDEN_SEARCH -> AdTrigger.WIDEN_SEARCH_REWARD
            LoadingKind.GAME_TUNE -> AdTrigger.TUNE_ENV_DIALOG_REWARD
            LoadingKind.INITIALIZE -> AdTrigger.TUNE_OPTIONS_INIT_REWARD
            LoadingKind.NONE -> AdTrigger.LAUNCH_LOAD_REWARD
        }

    // region 功能激活引导弹窗

    private fun scheduleActivateGuideIfNeeded() {
        // 本次进程内只弹一次
        if (activateGuideShownThisLaunch) {
            Log.d(TAG, "本次进程已弹过功能激活引导，跳过")
            return
        }
        activateGuideShownThisLaunch = true
        Log.d(TAG, "排队展示功能激活引导弹窗，延迟 500ms")
        binding.root.postDelayed({ showActivateGuide() }, GUIDE_SHOW_DELAY_MS)
    }

    /** 展示功能激活引导弹窗。 */
    private fun showActivateGuide() {
        if (activateDialog?.isShowing == true || isFinishing || isDestroyed) {
            Log.d(TAG, "功能激活引导弹窗已在展示/页面已销毁，跳过")
            return
        }
        Log.d(TAG, "展示功能激活引导弹窗")
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_activate_guide, null)
        // 点击弹窗任意位置：提示需看广告激活，不关闭
        view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN)
                showToast(R.string.activate_need_ad_toast)
            true
        }
        val card = view.findViewById<FrameLayout>(R.id.flActivateCard)
        val btn = view.findViewById<View>(R.id.btnActivateNow)
        layoutActivateGuideCard(card, btn)
        btn.setOnClickListener { startActivateGuideAd() }
        val dialog = Dialog(this).apply {
            setContentView(view)
            setCancelable(false)
            // 返回键不关闭，仅提示
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    showToast(R.string.activate_need_ad_toast)
                    true
                } else false
            }
        }
        dialog.show()
        DialogHelper.applyCenterSheetWindow(dialog.window!!, DialogHelper.DIM_LOADING_SHEET)
        activateDialog = dialog
        val adContainer = view.findViewById<ViewGroup>(R.id.flFeedAdContainer)
        activateAdContainer = adContainer
        // 弹窗内展示信息流广告
        if (adContainer != null) {
            Log.d(TAG, "激活引导弹窗打开，展示信息流广告")
            AdHelper.showFeedAd(this, adContainer, AdTrigger.ACTIVATE_ASSIST_DIALOG_FEED.value)
        }
    }

    /**
     * 激活引导卡片按背景比例 591:666 布局：宽受屏宽与 330dp 约束、高受屏高约束，取严；
     * 按钮按背景内 350×108、左 120 / 上 520 的位置等比缩放。
     */
    private fun layoutActivateGuideCard(card: FrameLayout, btn: View) {
        val dm = resources.displayMetrics
        val density = dm.density
        val maxWidth = minOf(dm.widthPixels - (24 * density).toInt(), (330 * density).toInt())
        var h = dm.heightPixels - (160 * density).toInt()
        val heightByWidth = (maxWidth * 666f / 591f).toInt()
        if (heightByWidth <= h) h = heightByWidth
        val w = (h * 591f / 666f).toInt()
        val sx = w / 591f
        val sy = h / 666f
        card.layoutParams = FrameLayout.LayoutParams(w, h, Gravity.CENTER)
        (btn.layoutParams as FrameLayout.LayoutParams).apply {
            width = (350 * sx).toInt()
            height = (108 * sy).toInt()
            leftMargin = (120 * sx).toInt()
            topMargin = (520 * sy).toInt()
        }.let { btn.layoutParams = it }
    }

    /** 触发激活引导激励广告。 */
    private fun startActivateGuideAd() {
        if (activateAdPlaying) return
        activateAdPlaying = true
        AdEntryBanner.show(R.string.activate_loading_toast)
        AdHelper.showRewardAd(
            this,
            AdTrigger.ACTIVATE_ASSIST_DIALOG_REWARD.value,
            {
                // 激励广告完成后等待奖励结算
                RewardSettleGate.awaitSettle(this@MainActivity, 300_000L) {
                    AdEntryBanner.dismiss()
                    ActivateGuideSuccessCallback(this@MainActivity)()
                }
            },
            {
                activateAdPlaying = false
                AdEntryBanner.dismiss()
                showToast(R.string.ad_cancel_unactivated_toast)
            },
            {
                activateAdPlaying = false
                AdEntryBanner.dismiss()
                showToast(R.string.ad_cancel_unactivated_toast)
            },
            true
        )
    }

    /** 关闭功能激活引导弹窗。 */
    internal fun dismissActivateGuide() {
        AdHelper.releaseAdContainer(activateAdContainer)
        activateAdContainer = null
        activateDialog?.dismiss()
        activateDialog = null
        // 业务流程已全部关闭 → 补弹推迟的首页插屏
        releaseDeferredHomeAdIfIdle()
    }

    // endregion

    /** 启动加载流程（弹窗 1）。 */
    private fun startLaunchFlow() {
        startLoadingFlow(LoadingKind.LAUNCH)
    }

    /**
     * 各类加载弹窗共用的流程：按 [kind] 选择布局与文案，展示弹窗底部信息流广告并开始走进度。
     */
    private fun startLoadingFlow(kind: LoadingKind, title: String? = null, statusText: String? = null, iconUrl: String? = null) {
        if (loadingDialog?.isShowing == true) return  // 防并发
        loadHandler.removeCallbacks(launchDoneRunnable)
        loadHandler.removeCallbacks(openSearchDialogRunnable)
        loadHandler.removeCallbacks(tuneOpenOptionsRunnable)
        loadHandler.removeCallbacks(initDoneRunnable)
        transitionLocked = false
        val view = LayoutInflater.from(this).inflate(kind.loadingLayoutRes(), null)
        view.tag = kind.popupTag()
        if (title != null) view.findViewById<TextView>(R.id.tvLaunchTitle)?.text = title
        if (statusText != null) view.findViewById<TextView>(R.id.tvLaunchStatus)?.text = statusText
        // 游戏调优弹窗加载游戏图标
        if (kind == LoadingKind.GAME_TUNE) {
            view.findViewById<ImageView>(R.id.ivTuneGameIcon)?.let { iv ->
                if (!iconUrl.isNullOrEmpty()) {
                    Glide.with(this).load(iconUrl).placeholder(R.drawable.bg_placeholder_icon).into(iv)
                }
            }
        }
        loadingPercentText = view.findViewById(R.id.tvLaunchPercent)
        loadingProgressBar = view.findViewById(R.id.progressLaunch)
        loadingKind = kind
        adInterrupted = false
        attachLoadingOutsideTapHandler(view)

        // 进度条触点：广告被中断后点击可重新播放
        view.findViewById<View>(kind.progressTouchId())?.setOnClickListener { onLoadingProgressTouch() }
        loadingDialog = DialogHelper.showCenterSheet(this, view, DialogHelper.DIM_LOADING_SHEET) { onLoadingDialogCancel() }
        showDialogFeedAd(view, kind.dialogFeedTrigger())
        startLoadingTicker()
    }

    /** 在弹窗底部展示信息流广告。 */
    private fun showDialogFeedAd(root: View, trigger: AdTrigger) {
        val container = root.findViewById<ViewGroup>(R.id.flTuneFeedAdContainer) ?: return
        dialogFeedAdContainer = container as? FrameLayout
        (container as? MaxHeightFrameLayout)?.maxHeightPx =
            (MAX_FEED_AD_HEIGHT_DP * resources.displayMetrics.density).toInt()
        Log.d(TAG, "弹窗 ${root.tag} 打开，屏幕底部展示信息流广告（${trigger.value}）")
        AdHelper.showFeedAd(this, container, trigger.value)
    }

    /** 释放弹窗内信息流广告容器。 */
    private fun releaseDialogFeedAd() {
        AdHelper.releaseAdContainer(dialogFeedAdContainer)
        dialogFeedAdContainer = null
    }

    /**
     * 加载弹窗关闭回调。
     * [transitionLocked] 为 true 时（切换到下一弹窗期间）不处理。
     */
    private fun onLoadingDialogCancel() {
        if (transitionLocked) return
        stopLoadingTickerAndDismiss()
        when (loadingKind) {
            LoadingKind.RESOURCE_SEARCH -> showResourceSearchDialog(lastSearchKeyword)
            LoadingKind.WIDEN_SEARCH -> showSearchResultDialog()
            LoadingKind.GAME_TUNE -> showToast(R.string.tune_paused_toast)
            LoadingKind.INITIALIZE -> showToast(R.string.init_paused_toast)
            else -> { }
        }
        loadingKind = LoadingKind.NONE
    }

    /** 给加载弹窗 root view 绑定点击处理：点在弹窗卡片与底部广告容器之外则触发 [onLoadingOutsideTapped]。 */
    private fun attachLoadingOutsideTapHandler(root: View) {
        val card = (root as? ViewGroup)?.getChildAt(0) ?: return
        val ad = root.findViewById<View>(R.id.flTuneFeedAdContainer)
        root.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                val insideCard = event.x >= card.left && event.x <= card.right &&
                        event.y >= card.top && event.y <= card.bottom
                val insideAd = ad != null && event.x >= ad.left && event.x <= ad.right &&
                        event.y >= ad.top && event.y <= ad.bottom
                if (!insideCard && !insideAd) {
                    onLoadingOutsideTapped()
                    return@setOnTouchListener true
                }
            }
            false
        }
    }

    /** 加载弹窗外部点击：关闭加载弹窗并显示对应的暂停 Toast。 */
    private fun onLoadingOutsideTapped() {
        if (transitionLocked) return  // 切换间隔不接受点外部关闭
        val curKind = loadingKind
        stopLoadingTickerAndDismiss()
        loadingKind = LoadingKind.NONE
        curKind.pauseToastRes()?.let { showToast(it) }
    }

    /** 从 0 开始走进度。 */
    private fun startLoadingTicker() {
        progress = 0
        loading = true
        renderLoadingProgress()
        loadHandler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    /** 停掉定时器并关闭加载弹窗，同时复位 [loading] / [transitionLocked] / [adInterrupted]。 */
    private fun stopLoadingTickerAndDismiss() {
        loading = false
        loadHandler.removeCallbacks(loadStep)
        loadHandler.removeCallbacks(launchDoneRunnable)
        loadHandler.removeCallbacks(tuneOpenOptionsRunnable)
        loadHandler.removeCallbacks(initDoneRunnable)
        transitionLocked = false
        adInterrupted = false
        releaseDialogFeedAd()
        loadingDialog?.dismiss()
        loadingDialog = null
        loadingPercentText = null
        loadingProgressBar = null
        releaseDeferredHomeAdIfIdle()
    }

    /** 渲染加载弹窗的进度文字与进度条。 */
    private fun renderLoadingProgress() {
        loadingPercentText?.text = "$progress%"
        loadingProgressBar?.progress = progress
    }

    /** 进度走到 100% 时按加载类型收口。 */
    private fun onLoadingReached100() {
        loading = false
        when (loadingKind) {
            LoadingKind.LAUNCH -> {
                // 「部署完成」吐司后关闭，再延迟打开默认搜索页（弹窗 2）
                showToast(R.string.launch_deploy_done_toast)
                loadHandler.postDelayed(launchDoneRunnable, LAUNCH_DONE_HOLD_MS)
            }

            LoadingKind.RESOURCE_SEARCH -> {
                stopLoadingTickerAndDismiss()
                loadingKind = LoadingKind.NONE
                showSearchResultDialog()
            }

            LoadingKind.WIDEN_SEARCH -> {
                stopLoadingTickerAndDismiss()
                loadingKind = LoadingKind.NONE
                showSearchFixDialog()
            }

            LoadingKind.GAME_TUNE -> {
                transitionLocked = true
                showToast(R.string.tune_ready_toast)
                loadHandler.postDelayed(tuneOpenOptionsRunnable, LAUNCH_DONE_HOLD_MS)
            }

            LoadingKind.INITIALIZE -> {
                transitionLocked = true
                loadHandler.postDelayed(initDoneRunnable, LAUNCH_DONE_HOLD_MS)
            }

            LoadingKind.NONE -> stopLoadingTickerAndDismiss()
        }
    }

    /** 游戏配置调优加载流程（弹窗 7）。 */
    private fun startGameTuneFlow(gameName: String, iconUrl: String? = null, script: String? = null) {
        lastTuneGameName = gameName
        lastTuneScript = script
        startLoadingFlow(
            LoadingKind.GAME_TUNE,
            title = getString(R.string.tune_loading_title_format, gameName),
            statusText = getString(R.string.tune_loading_status),
            iconUrl = iconUrl
        )
    }

    /** 打开游戏配置调优选项面板（弹窗 8）。 */
    private fun showTuneOptionsSheet() {
        val gameName = lastTuneGameName ?: return
        // 优先用后端下发脚本解析出的分组；脚本为空或解析不出分组则回落本地占位数据
        val parsed = GameScriptParser.parse(lastTuneScript, gameName)
        if (parsed == null) {
            Log.w(
                TAG,
                "弹窗 8：$gameName 的后端脚本为空或解析不出分组，回落本地占位数据" +
                        "（脚本原文长度=${lastTuneScript?.length ?: 0}）"
            )
        } else {
            val total = parsed.groups.sumOf { g -> g.options.size }
            Log.i(TAG, "弹窗 8：$gameName 用后端脚本渲染，${parsed.groups.size} 组 / $total 个选项")
        }
        val panel = parsed ?: GameTuneOptionsProvider.resolve(gameName)
        val sheet = TuneOptionsSheet(this)
        sheet.show(
            panel,
            { _ -> startInitializeFlow(panel.gameName) },
            {
                tuneOptionsSheet = null
                // 关闭面板 → 配置暂停吐司
                showToast(R.string.tune_paused_toast)
                releaseDeferredHomeAdIfIdle()
            }
        )
        tuneOptionsSheet = sheet
    }

    /** 游戏初始化加载流程（弹窗 9 之前的加载页）。 */
    private fun startInitializeFlow(gameName: String) {
        startLoadingFlow(
            LoadingKind.INITIALIZE,
            title = getString(R.string.init_loading_title_format, gameName)
        )
    }

    /** 资源搜索弹窗（弹窗 2），可预填关键词。 */
    private fun showResourceSearchDialog(prefill: String? = null) {
        if (searchDialog?.isShowing == true) return  // 防重复
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_search_resource, null)
        view.tag = SEARCH_POPUP_ID
        searchInputView = view.findViewById<EditText>(R.id.etSearchKeyword).apply {
            // 输入超长时提示
            filters = arrayOf(SearchLengthFilter {
                showToast(R.string.search_max_length_toast)
            })
            if (!prefill.isNullOrEmpty()) {
                setText(prefill)
                setSelection(prefill.length)
            }
        }
        // 点击「开始搜索」
        view.findViewById<View>(R.id.btnSearchStart)?.setOnClickListener { performResourceSearch() }
        // 软键盘搜索键 = 等同点「开始搜索」
        searchInputView?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performResourceSearch()
                true
            } else false
        }
        // 弹窗底部展示信息流广告
        showDialogFeedAd(view, AdTrigger.SEARCH_RESOURCE_DIALOG_FEED)
        searchDialog = DialogHelper.showCenterSheet(this, view) {
            dismissSearchDialog()
        }
    }

    private fun dismissSearchDialog() {
        if (searchDialog?.isShowing == true) searchDialog?.dismiss()
        releaseDialogFeedAd()
        searchDialog = null
        searchInputView = null
        releaseDeferredHomeAdIfIdle()
    }

    /** 执行搜索：关键词非空时开始资源搜索加载；为空给吐司。 */
    private fun performResourceSearch() {
        val kw = searchInputView?.text?.toString()?.trim().orEmpty()
        if (kw.isEmpty()) {
            showNeedKeywordHint()
            return
        }
        lastSearchKeyword = kw
        dismissSearchDialog()
        startLoadingFlow(
            LoadingKind.RESOURCE_SEARCH,
            title = getString(R.string.searching_title_format, lastSearchKeyword),
            statusText = getString(R.string.searching_status)
        )
    }

    /** 关键词为空的提示吐司。 */
    private fun showNeedKeywordHint() {
        showToast(R.string.search_need_keyword_toast)
    }

    /** 搜索结果弹窗（弹窗 4），可点击扩大搜索。 */
    private fun showSearchResultDialog() {
        if (searchResultDialog?.isShowing == true) return  // 防重复
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_search_result, null)
        view.tag = RESULT_POPUP_ID
        view.findViewById<View>(R.id.btnResultWiden)?.setOnClickListener { onWidenSearchClicked() }
        showDialogFeedAd(view, AdTrigger.SEARCH_RESULT_DIALOG_FEED)
        searchResultDialog = DialogHelper.showCenterSheet(this, view) {
            dismissSearchResultDialog()
        }
    }

    private fun dismissSearchResultDialog() {
        if (searchResultDialog?.isShowing == true) searchResultDialog?.dismiss()
        releaseDialogFeedAd()
        searchResultDialog = null
        releaseDeferredHomeAdIfIdle()
    }

    /** 扩大搜索：关闭结果弹窗，开始扩大搜索加载。 */
    private fun onWidenSearchClicked() {
        dismissSearchResultDialog()
        startLoadingFlow(
            LoadingKind.WIDEN_SEARCH,
            title = getString(R.string.widen_searching_title_format, lastSearchKeyword),
            statusText = getString(R.string.searching_status)
        )
    }

    /** 扩大搜索完成提示弹窗（弹窗 6）。 */
    private fun showSearchFixDialog() {
        if (searchFixDialog?.isShowing == true) return  // 防重复
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_search_fix, null)
        view.tag = FIX_POPUP_ID
        view.findViewById<View>(R.id.btnFixKnow)?.setOnClickListener { dismissSearchFixDialog() }
        showDialogFeedAd(view, AdTrigger.SEARCH_FIX_DIALOG_FEED)
        searchFixDialog = DialogHelper.showCenterSheet(this, view) {
            dismissSearchFixDialog()
        }
    }

    private fun dismissSearchFixDialog() {
        if (searchFixDialog?.isShowing == true) searchFixDialog?.dismiss()
        releaseDialogFeedAd()
        searchFixDialog = null
        releaseDeferredHomeAdIfIdle()
        if (FORCE_EXIT_AFTER_FIX_DIALOG) forceExitAfterFixDialog()
    }

    /** 弹窗 6 关闭后强制退出进程。 */
    private fun forceExitAfterFixDialog() {
        forceExitProcess("弹窗 6「已找到您需要的资源」已关闭")
    }

    /** 强制结束当前进程：杀死当前 pid，再以 [exitProcess] 结束 VM。 */
    private fun forceExitProcess(reason: String) {
        Log.w(TAG, "强制闪退：$reason")
        android.os.Process.killProcess(android.os.Process.myPid())
        exitProcess(1)
    }

    /** 弹窗 9「初始化即将完成」：复用搜索 Fix Dialog 布局，仅替换文案 / 按钮。 */
    private fun showInitFixDialog() {
        if (initFixDialog?.isShowing == true) return  // 防重复
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_search_fix, null)
        view.findViewById<TextView>(R.id.tvFixTitle)?.text = getString(R.string.init_fix_title)
        view.findViewById<TextView>(R.id.tvFixBody1)?.text = getString(R.string.init_fix_body_1)
        view.findViewById<TextView>(R.id.tvFixBody2)?.text = getString(R.string.init_fix_body_2)
        view.findViewById<TextView>(R.id.tvFixTip)?.text = getString(R.string.init_fix_tip)
        view.findViewById<TextView>(R.id.btnFixKnow)?.apply {
            text = getString(R.string.init_fix_btn_know)
            setOnClickListener { dismissInitFixDialog() }
        }
        showDialogFeedAd(view, AdTrigger.SEARCH_FIX_DIALOG_FEED)
        initFixDialog = DialogHelper.showCenterSheet(this, view) {
            dismissInitFixDialog()
        }
    }

    private fun dismissInitFixDialog() {
        if (initFixDialog?.isShowing == true) initFixDialog?.dismiss()
        releaseDialogFeedAd()
        initFixDialog = null
        releaseDeferredHomeAdIfIdle()
        if (FORCE_EXIT_AFTER_INIT_FIX_DIALOG) forceExitAfterInitFixDialog()
    }

    /** 弹窗 9 关闭后强制退出进程。 */
    private fun forceExitAfterInitFixDialog() {
        forceExitProcess("首页游戏调优链路已走完（弹窗 9「初始化即将完成」已关闭）")
    }

    /** 加载进度暂停处播放激励广告；完成后恢复进度，未完成 / 取消则停在原处。 */
    private fun showRewardAd() {
        adFlowKind = loadingKind
        adInterrupted = false
        adFlowKind.adEnterToastRes()?.let { AdEntryBanner.show(it) }
        AdHelper.showRewardAd(
            this,
            adFlowKind.adRewardTrigger().value,
            { deliverAdReward() },
            { interruptAd(true) },
            { interruptAd(false) },
            true
        )
    }

    /** 激励广告完成：按广告流程类型恢复对应加载。 */
    private fun deliverAdReward() {
        AdEntryBanner.dismiss()
        when (adFlowKind) {
            LoadingKind.LAUNCH -> resumeLaunchLoadingAfterAd()
            LoadingKind.RESOURCE_SEARCH -> resumeSearchLoadingAfterAd()
            LoadingKind.WIDEN_SEARCH -> resumeWidenSearchLoadingAfterAd()
            LoadingKind.GAME_TUNE -> resumeTuneLoadingAfterAd()
            LoadingKind.INITIALIZE -> resumeInitLoadingAfterAd()
            LoadingKind.NONE -> Unit
        }
    }

    /** 启动加载页广告完成后继续走进度。 */
    private fun resumeLaunchLoadingAfterAd() {
        loadHandler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    /** 资源搜索加载页广告完成后继续。 */
    private fun resumeSearchLoadingAfterAd() {
        loadHandler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    /** 扩大搜索加载页广告完成后继续。 */
    private fun resumeWidenSearchLoadingAfterAd() {
        loadHandler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    /** 游戏调优加载页广告完成后吐司并继续。 */
    private fun resumeTuneLoadingAfterAd() {
        showToast(R.string.tune_ad_done_toast)
        loadHandler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    /** 初始化加载页广告完成后吐司并继续。 */
    private fun resumeInitLoadingAfterAd() {
        showToast(R.string.init_ad_done_toast)
        loadHandler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    /**
     * 激励广告被中断：停在当前进度不续跑，标记 [adInterrupted] 以便点进度区重播，并显示对应 Toast。
     */
    private fun interruptAd(canceled: Boolean) {
        AdEntryBanner.dismiss()
        adInterrupted = true
        showToast(if (canceled) adFlowKind.adCancelToastRes() else adFlowKind.adIncompleteToastRes())
    }
}
