// Stand-in for the pre-ad page module com.cssky.splash: the pre-ad page. Views are built in code:
// title, an image per ad, "Watched k of n" and a "Watch ad" button held for the cooldown after a tap.
package com.cssky.splash.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.cssky.splash.data.SplashAdData

class SplashFragment : Fragment() {

    interface SplashEventListener {
        fun loadImg(img: ImageView, url: String?)
        fun setImg(img: ImageView)
        fun jumpUrl() {}
        fun showToast(msg: String)
        fun complete()
        fun loadImg2(img: ImageView, url: String?)
        fun showReward(hasLookAdNum: Int)
    }

    /**
     * The pending runnable: posted for the cooldown after each tap (not in bindOnly mode) and
     * expected to call [updata]. Installed by the app; [removeCallback] throws while it is not.
     */
    lateinit var runnable: Runnable

    private val handler = Handler(Looper.getMainLooper())
    private var listener: SplashEventListener? = null
    private var watched = 0
    private var lastTap = 0L
    private var progressText: TextView? = null
    private var progressImg: ImageView? = null
    private var button: Button? = null

    private val data get() = requireArguments().getSerializable(ARG_DATA) as SplashAdData
    private val bindOnly get() = requireArguments().getBoolean(ARG_BIND_ONLY)

    fun setSplashEventListener(l: SplashEventListener) {
        listener = l
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = requireContext()
        val d = data
        val dp = ctx.resources.displayMetrics.density
        val col = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.WHITE)
            setPadding(16, 32, 16, 16)
        }
        fun text(s: String?, size: Float) = TextView(ctx).apply {
            id = View.generateViewId()
            text = s
            textSize = size
            setTextColor(Color.BLACK)
            gravity = Gravity.CENTER
        }.also { col.addView(it) }
        fun image(h: Int, weight: Float, parent: ViewGroup = col) = ImageView(ctx).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
        }.also { parent.addView(it, LinearLayout.LayoutParams(if (weight > 0) 0 else -2, (h * dp).toInt(), weight)) }

        d.title?.let { text(it, 22f) }
        if (d.isMinor && !d.adultPrompt.isNullOrEmpty()) text(d.adultPrompt, 14f)
        val row = LinearLayout(ctx).also { col.addView(it, -1, -2) }
        for (i in 0 until d.adNum) {
            val img = image(140, 1f, row)
            listener?.setImg(img)
            d.images?.getOrNull(i)?.let { listener?.loadImg(img, it.toString()) }
        }
        if (!d.progressImages.isNullOrEmpty()) progressImg = image(40, 0f)
        progressText = text(null, 16f)
        button = Button(ctx).apply {
            id = View.generateViewId()
            text = "Watch ad"
            setOnClickListener { onTap() }
        }.also { col.addView(it) }
        d.floatingIcon?.let { url ->
            image(48, 0f).apply { setOnClickListener { listener?.jumpUrl() } }.also { listener?.loadImg2(it, url) }
        }
        updata()
        return col
    }

    private fun onTap() {
        val cooldown = data.buttonCooldown
        val now = SystemClock.uptimeMillis()
        if (lastTap != 0L && now - lastTap < cooldown) {
            listener?.showToast("Please wait a moment")
            return
        }
        lastTap = now
        button?.alpha = 0.5f
        if (!bindOnly && this::runnable.isInitialized) handler.postDelayed(runnable, cooldown)
        listener?.showReward(watched)
    }

    /** One more ad watched to its end; at the page's ad count, [SplashEventListener.complete]. */
    fun addNum() {
        watched++
        updata()
        if (watched == data.adNum) listener?.complete()
    }

    /** Refreshes the count, the progress image and the button's held look. */
    fun updata() {
        val d = data
        progressText?.text = "Watched $watched of ${d.adNum}"
        val held = lastTap != 0L && SystemClock.uptimeMillis() - lastTap < d.buttonCooldown
        button?.alpha = if (held) 0.5f else 1f
        val p = d.progressImages
        if (progressImg != null && !p.isNullOrEmpty()) listener?.loadImg2(progressImg!!, p[minOf(watched, p.size - 1)].toString())
    }

    /** Drops the pending runnable; throws UninitializedPropertyAccessException if none was installed. */
    fun removeCallback() {
        handler.removeCallbacks(runnable)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (this::runnable.isInitialized) handler.removeCallbacks(runnable)
        progressText = null
        progressImg = null
        button = null
    }

    companion object {
        private const val ARG_DATA = "data"
        private const val ARG_BIND_ONLY = "bindOnly"

        @JvmStatic
        fun newInstance(data: SplashAdData, bindOnly: Boolean) = SplashFragment().apply {
            arguments = Bundle().apply {
                putSerializable(ARG_DATA, data)
                putBoolean(ARG_BIND_ONLY, bindOnly)
            }
        }
    }
}
