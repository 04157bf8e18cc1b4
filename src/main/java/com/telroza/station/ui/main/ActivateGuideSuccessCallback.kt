/*
 * Runs when activation succeeds. It clears the activity's ad-playing flag, saves the activated
 * flag in the guide preferences, shows a success toast and closes the guide.
 */
package com.telroza.station.ui.main

import android.content.Context
import com.telroza.station.R

internal class ActivateGuideSuccessCallback(
    private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        activity.activateAdPlaying = false
        // apply() writes in the background, so the toast and dismissal do not wait for the write
        // to finish.
        activity.getSharedPreferences(MainActivity.PREF_ACTIVATE_GUIDE, Context.MODE_PRIVATE)
            .edit()
            .putBoolean(MainActivity.KEY_ASSIST_ACTIVATED, true)
            .apply()
        activity.showToast(R.string.activate_success_toast)
        activity.dismissActivateGuide()
    }
}
