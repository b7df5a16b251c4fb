/*
 * Hands the JS side the startup time held in MainApplication.startTime through a promise,
 * resolving only the first request. Later requests in the same process are rejected, because the
 * flag in the companion object stays set for the life of the class.
 */
package com.telvevik.rn.startupstopwatch

import com.calvoto.NativeStartupStopwatchModuleSpec
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.telvevik.MainApplication

class StartupStopwatchModule(private val reactContext: ReactApplicationContext) :
    NativeStartupStopwatchModuleSpec(reactContext) {

    override fun getName(): String {
        return NativeStartupStopwatchModuleSpec.NAME
    }

    @ReactMethod
    override fun getNativeStartTime(promise: Promise) {
        if(!startTimeReported) {
            // Converted to Double because the bridge hands numbers to JS as doubles.
            promise.resolve(MainApplication.startTime.toDouble())
            startTimeReported = true
            return
        }
        // JS can match this code to tell a reload apart from other failures.
        promise.reject("START_TIME_ALREADY_REPORTED", "Start time already reported, looks like js in restarted")
    }

    companion object {
        // The start time is handed out once per process; later calls mean the JS side was reloaded.
        private var startTimeReported: Boolean = false
    }
}
