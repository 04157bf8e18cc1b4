// Stand-in for the splash SDK's ad model, with the fields the splash templates read.
package com.zj.ada.ys.data.model

/**
 * skipType 2 puts the ad label at the top end and the skip view at the bottom end; showType picks the
 * click renderer; combType 1 makes a shake need both [rockSpeed] (m/s² beyond gravity) and
 * [rockAngle] (degrees of tilt), otherwise either one.
 */
data class AdvertisementInfo(
    var skipType: Int = 0,
    var showType: Int = 0,
    var combType: Int = 0,
    var rockSpeed: Float = 0f,
    var rockAngle: Float = 0f,
)
