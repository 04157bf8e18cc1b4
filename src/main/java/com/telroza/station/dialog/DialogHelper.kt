/*
 * Builds the shared dialog window shells. showCenterSheet creates and shows a Dialog and then
 * calls applyCenterSheetWindow, which turns the window into a transparent full-screen layer with a
 * dim behind it. If asked, attachOutsideCardTap then cancels the dialog when a press lands outside
 * the card. applyFullscreenWindow is a separate black, full-screen setup.
 */
package com.telroza.station.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import com.telroza.station.R

/**
 * 通用弹窗外壳：
 * - 居中内容弹窗：透明窗 + 铺满布局 + 半透明幕，可选点击卡片外关闭
 * - 全屏弹窗：全屏 + 黑底
 */
object DialogHelper {

    /** 浅色幕 */
    const val DIM_SHEET = 0.45f

    /** 深色幕，用于加载类弹窗 */
    const val DIM_LOADING_SHEET = 0.55f

    /**
     * 通用居中内容弹窗壳：透明窗 + 居中铺满 + 半透明幕；cancelOnOutsideTap 时点击卡片外取消
     */
    fun showCenterSheet(
        context: Context,
        contentView: View,
        dimAmount: Float = DIM_SHEET,
        cancelable: Boolean = true,
        cancelOnOutsideTap: Boolean = false,
        onCancel: (() -> Unit)? = null,
    ): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(contentView)
        dialog.setCancelable(cancelable)
        // 窗口铺满全屏，点击外部由 attachOutsideCardTap 按卡片区域判断
        dialog.setCanceledOnTouchOutside(false)
        // Runs on a back press (when cancelable) and on dialog.cancel() from the outside-tap
        // handler, but not on a plain dismiss().
        dialog.setOnCancelListener { onCancel?.invoke() }
        dialog.show()
        // Layout and dim are applied only after show(); if window is null, they are skipped and
        // the default dialog look stays.
        dialog.window?.let { window ->
            applyCenterSheetWindow(window, dimAmount)
        }
        if (cancelOnOutsideTap) {
            attachOutsideCardTap(contentView) { dialog.cancel() }
        }
        return dialog
    }

    /**
     * With a transparent background and zero decor padding, the content view covers the whole
     * screen, so the visible card is drawn by the layout itself; dimAmount (0 to 1) darkens what
     * lies behind.
     */
    fun applyCenterSheetWindow(window: Window, dimAmount: Float) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        window.setGravity(Gravity.CENTER)
        window.decorView.setPadding(0, 0, 0, 0)
        window.setDimAmount(dimAmount)
    }

    /**
     * The card is the root's first child. If root is not a ViewGroup or has no child, no listener
     * is set and outside taps never close the sheet. A press inside the card or the
     * flTuneFeedAdContainer bounds counts as inside, so taps on the feed ad do not close it.
     */
    private fun attachOutsideCardTap(root: View, onOutsideTap: () -> Unit) {
        val card = (root as? ViewGroup)?.getChildAt(0) ?: return
        val tuneFeedContainer = root.findViewById<View>(R.id.flTuneFeedAdContainer)
        root.setOnTouchListener { _, event ->
            if (event.actionMasked != MotionEvent.ACTION_DOWN) {
                // Only the first press of a gesture is judged, and the later events pass through
                // untouched.
                return@setOnTouchListener false
            }
            val inCard =
                event.x >= card.left && event.x <= card.right &&
                    event.y >= card.top && event.y <= card.bottom
            val inFeed =
                tuneFeedContainer != null &&
                    event.x >= tuneFeedContainer.left && event.x <= tuneFeedContainer.right &&
                    event.y >= tuneFeedContainer.top && event.y <= tuneFeedContainer.bottom
            if (!inCard && !inFeed) {
                onOutsideTap()
                // Returning true consumes the press, while false lets the card's children handle
                // it.
                true
            } else {
                false
            }
        }
    }

    /**
     * 全屏纯净背景：黑底、隐藏状态栏。
     */
    fun applyFullscreenWindow(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.BLACK))
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        // Hides the status bar while this window is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
