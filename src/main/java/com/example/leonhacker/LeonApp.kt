/*
 * Initializes LeonCrash with this build's crash endpoint when the process starts, before any
 * activity.
 */
package com.example.leonhacker

import android.app.Application
import com.example.leonhacker.crash.LeonCrash

class LeonApp : Application() {
    override fun onCreate() {
        super.onCreate()
        LeonCrash.init(this, BuildConfig.CRASH_ENDPOINT)
    }
}
