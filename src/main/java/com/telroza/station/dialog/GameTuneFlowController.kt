/*
 * Shows a timed loading sheet before a game opens, with a title, an icon, a feed ad and a
 * percentage. A ticker on the main-thread Handler adds 1 to progress every 100 ms. At 50 it stops
 * and shows a reward ad. Only a granted reward resumes it; a failed or closed ad leaves it paused
 * until the progress area is tapped. At 100 it waits 400 ms, closes the sheet and passes gameName
 * and gameUrl to onCompleted. An outside tap or a cancel stops everything.
 */
package com.telroza.station.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.Glide
import com.telroza.station.R
import com.telroza.station.ad.AdHelper
import com.telroza.station.ad1.AdTrigger
import com.telroza.station.common.AdEntryBanner
import com.telroza.station.common.ToastUtil

class GameTuneFlowController(
    private val context: Context,
    private val onCompleted: (gameName: String, gameUrl: String?) -> Unit,
) {
    private val handler = Handler(Looper.getMainLooper())

    private var loadingDialog: Dialog? = null
    private var percentText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var feedAdContainer: ViewGroup? = null
    /**
     * Gates every loadStep: once it is false, a pending or late-posted step returns at once, so a
     * reward that arrives after the sheet closed cannot restart progress.
     */
    private var loading = false
    private var progress = 0
    private var adInterrupted = false
    private var gameName = ""
    private var gameUrl: String? = null

    private val loadStep =
        object : Runnable {
            override fun run() {
                if (!loading) return
                progress++
                renderProgress()
                // Example: progress goes from 49 to 50, the ad is shown and no next step is
                // posted, so without a reward the bar stays at 50%. Steps 51 to 99 reschedule
                // themselves, and 100 ends the run.
                when {
                    progress == AD_TRIGGER_PROGRESS -> showRewardAd()
                    progress >= 100 -> onReached100()
                    else -> handler.postDelayed(this, LOAD_STEP_DELAY)
                }
            }
        }

    private val doneRunnable =
        Runnable {
            dismissLoading()
            showToast(R.string.tune_done_entering_toast)
            onCompleted(gameName, gameUrl)
        }

    fun start(
        gameName: String,
        gameUrl: String?,
        iconUrl: String? = null,
    ) {
        // A second start while the sheet is visible is ignored, so the running name, URL and
        // progress are kept.
        if (loadingDialog?.isShowing == true) return
        this.gameName = gameName
        this.gameUrl = gameUrl
        handler.removeCallbacks(doneRunnable)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_tune_semi, null)
        view.tag = TUNE_POPUP_ID
        view.findViewById<TextView?>(R.id.tvLaunchTitle)?.text =
            context.getString(R.string.tune_loading_title_format, gameName)
        view.findViewById<TextView?>(R.id.tvLaunchStatus)?.text =
            context.getString(R.string.tune_loading_status)
        view.findViewById<ImageView?>(R.id.ivTuneGameIcon)?.let { iv ->
            if (!iconUrl.isNullOrBlank()) {
                Glide.with(context).load(iconUrl).placeholder(R.drawable.bg_placeholder_icon).into(iv)
            }
        }
        percentText = view.findViewById(R.id.tvLaunchPercent)
        progressBar = view.findViewById(R.id.progressLaunch)
        adInterrupted = false
        // Outside taps are handled here instead of by showCenterSheet, whose cancelOnOutsideTap
        // stays false.
        attachOutsideTapHandler(view)
        view.findViewById<View?>(R.id.tuneProgressTouch)?.setOnClickListener { onProgressTouch() }
        loadingDialog =
            DialogHelper.showCenterSheet(
                context,
                view,
                dimAmount = DialogHelper.DIM_LOADING_SHEET,
                onCancel = {
                    stopTickerAndDismiss()
                    showToast(R.string.tune_paused_toast)
                },
            )
        feedAdContainer = view.findViewById(R.id.flTuneFeedAdContainer)
        (context as? Activity)?.let { activity ->
            feedAdContainer?.let { container ->
                AdHelper.showFeedAd(
                    activity,
                    container,
                    AdTrigger.TUNE_ENV_DIALOG_FEED.value,
                )
            }
        }
        startTicker()
    }

    /**
     * Removes every callback and message on the handler, not only the ticker and the completion,
     * and also hides the ad banner.
     */
    fun release() {
        loading = false
        handler.removeCallbacksAndMessages(null)
        AdEntryBanner.dismiss()
        dismissLoading()
    }

    fun isShowing(): Boolean = loadingDialog?.isShowing == true

    /**
     * Uses the same hit test as DialogHelper, but a press outside both the card and the feed
     * pauses the flow directly. It dismisses rather than cancels, so onCancel's toast is not shown
     * a second time.
     */
    private fun attachOutsideTapHandler(root: View) {
        val card = (root as? ViewGroup)?.getChildAt(0) ?: return
        val feed = root.findViewById<View>(R.id.flTuneFeedAdContainer)
        root.setOnTouchListener { _, event ->
            if (event.actionMasked != MotionEvent.ACTION_DOWN) return@setOnTouchListener false
            val inCard =
                event.x >= card.left && event.x <= card.right &&
                    event.y >= card.top && event.y <= card.bottom
            val inFeed =
                feed != null &&
                    event.x >= feed.left && event.x <= feed.right &&
                    event.y >= feed.top && event.y <= feed.bottom
            if (!inCard && !inFeed) {
                stopTickerAndDismiss()
                showToast(R.string.tune_paused_toast)
                true
            } else {
                false
            }
        }
    }

    private fun startTicker() {
        progress = 0
        loading = true
        renderProgress()
        handler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    private fun stopTickerAndDismiss() {
        loading = false
        handler.removeCallbacks(loadStep)
        handler.removeCallbacks(doneRunnable)
        // Clears any pending retry state so it does not carry into the next start().
        adInterrupted = false
        dismissLoading()
    }

    private fun dismissLoading() {
        // The feed ad is released before the dismiss, and every view reference is nulled so
        // renderProgress no longer touches the closed sheet.
        AdHelper.releaseAdContainer(feedAdContainer)
        feedAdContainer = null
        loadingDialog?.dismiss()
        loadingDialog = null
        percentText = null
        progressBar = null
    }

    private fun renderProgress() {
        percentText?.text = "$progress%"
        progressBar?.progress = progress
    }

    private fun onProgressTouch() {
        // Taps on the progress area do nothing unless the last reward ad failed or was closed.
        if (!adInterrupted) return
        showRewardAd()
    }

    private fun onReached100() {
        loading = false
        handler.postDelayed(doneRunnable, DONE_HOLD_MS)
    }

    private fun showRewardAd() {
        // Cleared first so that repeated taps while the ad is requested cannot start a second ad.
        adInterrupted = false
        val activity = context as? Activity ?: return
        AdEntryBanner.show(R.string.tune_ad_loading_toast)
        AdHelper.showRewardAd(
            activity,
            triggerPoint = AdTrigger.TUNE_ENV_DIALOG_REWARD.value,
            onSuccess = { deliverReward() },
            onFailed = { interruptAd() },
            onAdClosed = { interruptAd() },
            showLoadingBeforeRequest = true,
        )
    }

    private fun interruptAd() {
        AdEntryBanner.dismiss()
        adInterrupted = true
        showToast(R.string.tune_ad_incomplete_toast)
    }

    private fun deliverReward() {
        AdEntryBanner.dismiss()
        showToast(R.string.tune_ad_done_toast)
        // Resumes the ticker from 50; if loading was cleared meanwhile, this step returns without
        // effect.
        handler.postDelayed(loadStep, LOAD_STEP_DELAY)
    }

    private fun showToast(resId: Int) {
        ToastUtil.showShort(resId)
    }

    companion object {
        private const val TUNE_POPUP_ID = 7
        private const val LOAD_STEP_DELAY = 100L
        private const val DONE_HOLD_MS = 400L
        private const val AD_TRIGGER_PROGRESS = 50
    }
}
