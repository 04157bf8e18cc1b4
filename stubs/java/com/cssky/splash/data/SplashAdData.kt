// Stand-in for the pre-ad page module com.cssky.splash: the data the pre-ad page shows.
package com.cssky.splash.data

import java.io.Serializable

/** Image lists hold url strings (any element's toString is used as its url). */
class SplashAdData(
    val adNum: Int,
    val images: List<*>?,
    val progressImages: List<*>?,
    adCountImages: List<*>?,
    val title: String?,
    val isMinor: Boolean,
    val buttonCooldown: Long,
    floatingDownloadUrl: String?,
    val floatingIcon: String?,
    val adultPrompt: String?,
) : Serializable
