/*
 * Lists the placements that can request an ad. Each entry pairs a camelCase key with a Chinese
 * label naming the screen, the moment and the ad format. Most keys end in a format suffix: Splash,
 * Inters for interstitial, Feed for native, or Reward. preAdPage and debugTool have no suffix.
 * fromValue turns a key string back into its entry.
 */
package com.telroza.station.ad1

enum class AdTrigger(val value: String, val desc: String) {
    /**
     * Entry points when the app is launched: the cold-start splash and the pre-ad page.
     */
    APP_LAUNCH_SPLASH("appLaunchSplash", "APP进入-开屏广告"),
    PRE_AD_PAGE("preAdPage", "APP进入-前置广告页"),
    /**
     * Triggers that fire when the app switches between background and foreground.
     */
    APP_SWITCH_SPLASH("appSwitchSplash", "前后台切换-开屏广告"),
    APP_SWITCH_INTERS("appSwitchInters", "前后台切换-插屏广告"),
    /**
     * Home page placements, including its loading and search dialogs; the labels mark dialog feed
     * ads as shown when the dialog opens.
     */
    HOME_INTERS("homeInters", "首页-页面插屏"),
    HOME_BOTTOM_FEED("homeBottomFeed", "首页-页面信息流"),
    LAUNCH_LOAD_REWARD("launchLoadReward", "首页-启动加载弹窗-激励视频"),
    RESOURCE_SEARCH_REWARD("resourceSearchReward", "首页-资源搜索加载弹窗-激励视频"),
    WIDEN_SEARCH_REWARD("widenSearchReward", "首页-扩大范围搜索加载弹窗-激励视频"),
    LAUNCH_LOAD_DIALOG_FEED("launchLoadDialogFeed", "首页-启动加载弹窗-打开-信息流"),
    RESOURCE_SEARCH_DIALOG_FEED("resourceSearchDialogFeed", "首页-资源搜索加载弹窗-打开-信息流"),
    WIDEN_SEARCH_DIALOG_FEED("widenSearchDialogFeed", "首页-扩大范围搜索加载弹窗-打开-信息流"),
    INIT_DIALOG_FEED("initDialogFeed", "首页-初始化加载弹窗-打开-信息流"),
    SEARCH_RESOURCE_DIALOG_FEED("searchResourceDialogFeed", "首页-资源搜索弹窗-打开-信息流"),
    SEARCH_RESULT_DIALOG_FEED("searchResultDialogFeed", "首页-未找到资源弹窗-打开-信息流"),
    SEARCH_FIX_DIALOG_FEED("searchFixDialogFeed", "首页-已找到资源弹窗-打开-信息流"),
    /**
     * From here, dialog placements mostly come as a feed when opened, an interstitial when closed,
     * and a reward variant, as their labels state.
     */
    ACTIVATE_ASSIST_DIALOG_FEED("activateAssistDialogFeed", "激活辅助确认弹窗-打开-信息流"),
    ACTIVATE_ASSIST_DIALOG_INTERS("activateAssistDialogInters", "激活辅助确认弹窗-关闭-插屏"),
    ACTIVATE_ASSIST_DIALOG_REWARD("activateAssistDialogReward", "激活辅助确认弹窗-激励视频"),
    VEST_GUIDE_DIALOG_FEED("vestGuideDialogFeed", "马甲词用户引导弹窗-信息流"),
    VEST_GUIDE_DIALOG_INTERS("vestGuideDialogInters", "马甲词用户引导弹窗-插屏"),
    VEST_GUIDE_DIALOG_REWARD("vestGuideDialogReward", "马甲词用户引导弹窗-激励视频"),
    TUNE_ENV_DIALOG_FEED("tuneEnvDialogFeed", "调优资源环境加载弹窗-打开-信息流"),
    TUNE_ENV_DIALOG_INTERS("tuneEnvDialogInters", "调优资源环境加载弹窗-关闭-插屏"),
    TUNE_ENV_DIALOG_REWARD("tuneEnvDialogReward", "调优资源环境加载弹窗-激励视频"),
    TUNE_OPTIONS_FEED("tuneOptionsFeed", "调优选项选择框-打开-信息流"),
    TUNE_OPTIONS_INTERS("tuneOptionsInters", "调优选项选择框-关闭-插屏"),
    TUNE_OPTIONS_INIT_REWARD("tuneOptionsInitReward", "调优选项选择框-开启初始化-激励视频"),
    CRASH_RETAIN_DIALOG_FEED("crashRetainDialogFeed", "闪退挽留弹窗-打开-信息流"),
    CRASH_RETAIN_DIALOG_INTERS("crashRetainDialogInters", "闪退挽留弹窗-关闭-插屏"),
    /**
     * News page placements: web opening, bottom navigation, the page itself and search results.
     */
    NEWS_OPEN_WEB_REWARD("newsOpenWebReward", "资讯页-打开网页前-激励视频"),
    NEWS_TAB_INTERS("newsTabInters", "资讯页-底部导航点击-插屏"),
    NEWS_SETTINGS_INTERS("newsSettingsInters", "资讯页-底部导航设置点击-插屏"),
    NEWS_BOTTOM_FEED("newsBottomFeed", "资讯页-底部信息流"),
    NEWS_PAGE_INTERS("newsPageInters", "资讯页-页面插屏"),
    NEWS_SEARCH_RESULT_INTERS("newsSearchResultInters", "资讯页-搜索结果页插屏"),
    /**
     * A timed interstitial and the ad test entry of the debug tool.
     */
    TIMER_INTERS("timerInters", "定时插屏"),
    DEBUG_TOOL("debugTool", "调试工具-广告测试"),
    /**
     * The lone semicolon ends the entry list after the trailing comma so that the companion object
     * can follow.
     */
    ;

    companion object {
        /**
         * Does a linear, case-sensitive match on value and returns null for an unknown or
         * differently cased key.
         */
        fun fromValue(value: String): AdTrigger? = entries.firstOrNull { it.value == value }
    }
}
