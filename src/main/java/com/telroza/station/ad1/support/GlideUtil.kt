package com.telroza.station.ad1.support

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.telroza.station.R

object GlideUtil {
    /** Loads [url] into [iv]; [onLoaded] runs once the image is on screen. */
    fun loadImage(context: Context, url: String?, iv: ImageView, onLoaded: (() -> Unit)? = null) {
        val request = Glide.with(context).load(url)
        if (onLoaded == null) {
            request.into(iv)
            return
        }
        request.into(object : DrawableImageViewTarget(iv) {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                super.onResourceReady(resource, transition)
                onLoaded()
            }
        })
    }

    /** A pre-ad page image: a blank url keeps the local art; a failed load falls back to it. */
    fun loadSplashImage(context: Context, url: String?, iv: ImageView) {
        if (url.isNullOrBlank()) return
        Glide.with(context).load(url).placeholder(R.drawable.ic_bg).error(R.drawable.ic_bg).centerCrop().into(iv)
    }
}
