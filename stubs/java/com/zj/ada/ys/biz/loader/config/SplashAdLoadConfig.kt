// Stand-in for the splash SDK's load config, as the splash templates read it.
package com.zj.ada.ys.biz.loader.config

import android.view.View
import java.lang.ref.WeakReference

/** Drawable resource ids are 0 when unset; [logoView] is the app's own logo view, used when [logo] is 0. */
class SplashAdLoadConfig(
    var placeHolder: Int = 0,
    var logo: Int = 0,
    var logoView: WeakReference<View>? = null,
    var errorDrawable: Int = 0,
)
