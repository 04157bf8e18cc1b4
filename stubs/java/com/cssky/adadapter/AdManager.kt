// Stand-in for the ad SDK com.cssky.adadapter: no network and no real ads. Each show puts a plain
// coloured "AD <kind>" block with a "Close" control in the container (banner, feed) or over the
// activity's window (rewarded, interstitial, splash) and drives the listener's callbacks.
package com.cssky.adadapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.cssky.adadapter.listener.BannerAdListener
import com.cssky.adadapter.listener.FeedAdListener
import com.cssky.adadapter.listener.InterstitialAdListener
import com.cssky.adadapter.listener.RewardAdListener
import com.cssky.adadapter.listener.SplashAdListener
import com.cssky.adadapter.model.AdEcpmInfo
import java.util.UUID

object AdManager {
    /** App (main-looper) time a rewarded ad must stay on screen before it pays. */
    const val REWARD_MS = 5000L
    /** App time after which a splash ad closes by itself (closeType [CLOSE_TIMEOUT]). */
    private const val SPLASH_MS = 5000L
    const val CLOSE_SKIP = 1
    private const val CLOSE_TIMEOUT = 2
    /** onAdLoadError code for a show before init or without a placement id. */
    private const val ERROR_NOT_READY = -1
    /** Tag of every ad's root view; the overlay ones are children of android.R.id.content. */
    const val AD_TAG = "ad_view"
    /** Tag of every ad's close control (text "Close"). */
    const val CLOSE_TAG = "ad_close"

    private class Kind(val label: String, val key: String, val code: String, val color: Int)

    private val BANNER = Kind("Banner", "banner", "1", 0xFF3F7FBF.toInt())
    private val INTERSTITIAL = Kind("Interstitial", "interstitial", "2", 0xFFB8860B.toInt())
    private val FEED = Kind("Feed", "feed", "3", 0xFF2E8B57.toInt())
    private val REWARD = Kind("Rewarded", "reward", "4", 0xFF8B3A62.toInt())
    private val SPLASH = Kind("Splash", "splash", "5", 0xFF34495E.toInt())

    private val handler = Handler(Looper.getMainLooper())
    private var initialized = false
    private var placements: Map<String, String?> = emptyMap()

    /**
     * Starts the SDK; a blank [appId] leaves it uninitialized. May be called again: the last call counts.
     * [placementIds] keys: "banner", "interstitial", "feed", "reward", "splash". A kind not in the map
     * uses a stand-in id; a kind mapped to null or "" has no placement and its shows fail.
     */
    @JvmStatic
    fun init(context: Context, appId: String, appKey: String, placementIds: Map<String, String?>) {
        placements = placementIds
        initialized = appId.isNotBlank()
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized

    /** Preload: the stand-in has nothing to fetch. */
    @JvmStatic
    fun loadRewardAd(activity: Activity) {}

    @JvmStatic
    fun loadInterstitialAd(activity: Activity) {}

    @JvmStatic
    fun showBannerAd(activity: Activity, container: ViewGroup, l: BannerAdListener) =
        inContainer(activity, container, BANNER, 60, l::onAdShow, l::onAdClick, l::onAdClose)

    @JvmStatic
    fun showFeedAd(activity: Activity, container: ViewGroup, l: FeedAdListener) =
        inContainer(activity, container, FEED, 160, l::onAdShow, l::onAdClick, l::onAdClose)

    @JvmStatic
    fun showInterstitialAd(activity: Activity, l: InterstitialAdListener) {
        if (!ready(INTERSTITIAL)) return
        handler.post {
            val info = info(INTERSTITIAL)
            val rid = info.requestId
            overlay(activity, INTERSTITIAL, { l.onAdClick(info, rid) }) { l.onAdClose(info, rid) } ?: return@post
            l.onAdShow(info, rid)
        }
    }

    /** Pays (onReward valid, then onVideoComplete) once on screen for [REWARD_MS]; an earlier close pays nothing. */
    @JvmStatic
    fun showRewardAd(activity: Activity, l: RewardAdListener) {
        if (!ready(REWARD)) return l.onAdLoadError(ERROR_NOT_READY, notReady(REWARD))
        handler.post {
            val info = info(REWARD)
            val rid = info.requestId
            var paid = false
            var view: View? = null
            val pay = Runnable {
                paid = true
                view?.findViewWithTag<TextView>(LABEL_TAG)?.text = "AD Rewarded: reward earned"
                l.onReward(info, rid, true, 0, null)
                l.onVideoComplete(info, rid)
            }
            view = overlay(activity, REWARD, { l.onAdClick(info, rid) }) {
                handler.removeCallbacks(pay)
                if (!paid) l.onSkippedVideo(info, rid)
                l.onAdClose(info, rid)
            } ?: return@post l.onAdLoadError(ERROR_NOT_READY, "no window")
            l.onAdShow(info, rid)
            handler.postDelayed(pay, REWARD_MS)
        }
    }

    /** Shown over the activity's window; [container] and [height] are not needed by the stand-in. */
    @JvmStatic
    fun showSplashAd(activity: Activity, container: ViewGroup, height: Int, l: SplashAdListener) {
        if (!ready(SPLASH)) return l.onLoadFail(notReady(SPLASH))
        handler.post {
            val info = info(SPLASH)
            l.onLoadSuccess(info)
            var view: View? = null
            val timeout = Runnable { if (view?.let { detach(it) } == true) l.onAdClose(CLOSE_TIMEOUT, info) }
            view = overlay(activity, SPLASH, { l.onAdClick(info) }) {
                handler.removeCallbacks(timeout)
                l.onAdClose(CLOSE_SKIP, info)
            } ?: return@post l.onShowFail("no window")
            l.onShowSuccess(info)
            handler.postDelayed(timeout, SPLASH_MS)
        }
    }

    private const val LABEL_TAG = "ad_label"

    private fun placementOf(k: Kind): String? = if (k.key in placements) placements[k.key] else "standin-${k.key}"

    private fun ready(k: Kind) = initialized && !placementOf(k).isNullOrEmpty()

    private fun notReady(k: Kind) =
        if (!initialized) "ad sdk not initialized" else "no placement id for ${k.key}"

    private fun info(k: Kind) = AdEcpmInfo(
        adUniqueId = UUID.randomUUID().toString(), adType = k.code, networkId = "standin",
        ecpm = "10.0", placementId = placementOf(k), requestId = UUID.randomUUID().toString()
    )

    private fun alive(a: Activity) = !a.isFinishing && !a.isDestroyed

    private fun inContainer(
        a: Activity, c: ViewGroup, k: Kind, heightDp: Int,
        show: (AdEcpmInfo?, String?) -> Unit, click: (AdEcpmInfo?, String?) -> Unit,
        close: (AdEcpmInfo?, String?) -> Unit
    ) {
        if (!ready(k)) return
        handler.post {
            if (!alive(a)) return@post
            val info = info(k)
            val rid = info.requestId
            val v = adView(a, k, { click(info, rid) }) { close(info, rid) }
            c.removeAllViews()
            c.addView(v, ViewGroup.LayoutParams(-1, (heightDp * a.resources.displayMetrics.density).toInt()))
            show(info, rid)
        }
    }

    /** Full-size ad added on top of android.R.id.content; null when the activity has no window. */
    private fun overlay(a: Activity, k: Kind, click: () -> Unit, close: () -> Unit): View? {
        if (!alive(a)) return null
        val content = a.findViewById<ViewGroup>(android.R.id.content) ?: return null
        val v = adView(a, k, click, close)
        v.elevation = 1000f
        content.addView(v, ViewGroup.LayoutParams(-1, -1))
        return v
    }

    private fun detach(v: View): Boolean {
        val p = v.parent as? ViewGroup ?: return false
        p.removeView(v)
        return true
    }

    /** The ad block: a tap on it is a click; "Close" removes it, then calls [close] (once). */
    private fun adView(ctx: Context, k: Kind, click: () -> Unit, close: () -> Unit): View {
        val root = FrameLayout(ctx)
        root.tag = AD_TAG
        root.setBackgroundColor(k.color)
        root.setOnClickListener { click() }
        root.addView(TextView(ctx).apply {
            tag = LABEL_TAG
            text = "AD ${k.label}"
            textSize = 20f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
        }, FrameLayout.LayoutParams(-1, -1))
        root.addView(TextView(ctx).apply {
            id = View.generateViewId()
            tag = CLOSE_TAG
            text = "Close"
            setTextColor(Color.WHITE)
            setBackgroundColor(0x66000000)
            setPadding(24, 12, 24, 12)
            setOnClickListener { if (detach(root)) close() }
        }, FrameLayout.LayoutParams(-2, -2, Gravity.TOP or Gravity.END))
        return root
    }
}
