/*
 * Application entry point. On create it attaches App, then registers lifecycle callbacks. The only
 * callback with an effect passes each resumed activity to App.notifyActivityResumed; the others
 * are empty.
 */
package com.telroza.station

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.telroza.station.ad1.App

/** Attaches [App] and reports each resumed activity to it. */
class GameAssistApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs before the callbacks are registered, so App is attached before any resume is
        // reported.
        App.attach(this)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = App.notifyActivityResumed(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
