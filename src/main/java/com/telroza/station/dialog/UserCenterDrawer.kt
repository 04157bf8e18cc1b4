/*
 * Shows a user-center panel as a Dialog pinned to the end edge, half the screen wide and full
 * height, over a dim. Each menu row closes the panel before calling its callback. The dialog field
 * tracks the open instance, so show() is ignored while the panel is visible.
 */
package com.telroza.station.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.telroza.station.R

/**
 * 用户中心右侧贴边 Drawer：约 50% 宽、全高、半透明幕；点击空白或取消关闭。
 */
class UserCenterDrawer(private val activity: Activity) {

    private var dialog: Dialog? = null

    fun show(
        onAbout: () -> Unit,
        onVersion: () -> Unit,
        onService: () -> Unit,
    ) {
        if (dialog?.isShowing == true) return
        val root = LayoutInflater.from(activity).inflate(R.layout.dialog_user_center, null)
        applySystemBarInsets(root)

        root.findViewById<View>(R.id.layoutAbout)?.setOnClickListener {
            Log.d(TAG, "点击关于我们")
            dismiss()
            onAbout()
        }
        root.findViewById<View>(R.id.layoutVersion)?.setOnClickListener {
            Log.d(TAG, "点击查看版本号")
            dismiss()
            onVersion()
        }
        root.findViewById<View>(R.id.layoutService)?.setOnClickListener {
            Log.d(TAG, "点击客服")
            dismiss()
            onService()
        }
        root.findViewById<View>(R.id.btnUserCenterCancel)?.setOnClickListener {
            Log.d(TAG, "点击取消，关闭用户中心")
            dismiss()
        }

        val d = Dialog(activity)
        d.setContentView(root)
        d.setCancelable(true)
        d.setCanceledOnTouchOutside(true)
        // A cancel by back press or outside tap bypasses dismiss(), so the field is cleared here
        // as well.
        d.setOnCancelListener { dialog = null }
        d.show()

        d.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val dm = activity.resources.displayMetrics
            // Example: a display 1080 px wide gives a 540 px panel, placed against the end edge.
            val w = (dm.widthPixels * WIDTH_RATIO).toInt()
            window.setLayout(w, ViewGroup.LayoutParams.MATCH_PARENT)
            window.setGravity(Gravity.END)
            window.setDimAmount(DIM_AMOUNT)
            window.setWindowAnimations(R.style.UserCenterDrawerAnim)
        }
        dialog = d
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    /**
     * Pads the panel by the system bar insets, with the bottom never below 24 dp. At density 3
     * that is 72 px, so a 48 px navigation bar still gets 72 px. The insets are consumed so
     * children are not padded again, and requestApplyInsets makes the listener run.
     */
    private fun applySystemBarInsets(root: View) {
        ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val minBottomPx = (MIN_BOTTOM_PADDING_DP * v.resources.displayMetrics.density).toInt()
            v.setPadding(bars.left, bars.top, bars.right, maxOf(bars.bottom, minBottomPx))
            WindowInsetsCompat.CONSUMED
        }
        ViewCompat.requestApplyInsets(root)
    }

    companion object {
        private const val TAG = "UserCenterDrawer"
        private const val WIDTH_RATIO = 0.5f
        private const val DIM_AMOUNT = 0.45f
        private const val MIN_BOTTOM_PADDING_DP = 24
    }
}
