/*
 * Hosts React Native for the app. Its host hands out three packages in a fixed order, names
 * "index" as the JS entry module and turns developer support off. The companion's startTime is a
 * wall-clock millisecond value, which AppStartTest expects the stopwatch module to resolve.
 */
package com.telvevik

import android.app.Application
import com.dortazo.RNShake.RNShakePackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.telvevik.rn.startupstopwatch.StartupStopwatchPackage

class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost =
        object : DefaultReactNativeHost(this) {
            // The order matters because JsSide.module returns the module from the first package
            // that knows a name.
            override fun getPackages(): List<ReactPackage> =
                listOf(MainReactPackage(), RNShakePackage(), StartupStopwatchPackage())

            override fun getJSMainModuleName(): String = "index"

            override fun getUseDeveloperSupport(): Boolean = false
        }

    companion object {
        // Taken when the class is first loaded, which is when the process starts the app.
        val startTime: Long = System.currentTimeMillis()
    }
}
