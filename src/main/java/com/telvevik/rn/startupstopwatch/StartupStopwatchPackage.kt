package com.telvevik.rn.startupstopwatch

import com.calvoto.NativeStartupStopwatchModuleSpec
import com.facebook.react.TurboReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider

class StartupStopwatchPackage : TurboReactPackage() {
    override fun getModule(name: String, reactContext: ReactApplicationContext): NativeModule? {
        // Any other name gets null from this package.
        return if (name == NativeStartupStopwatchModuleSpec.NAME) {
            StartupStopwatchModule(reactContext)
        } else {
            null
        }
    }

    override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        // Declares one TurboModule without constants, created on first use rather than at startup.
        return ReactModuleInfoProvider {
            mapOf(
                NativeStartupStopwatchModuleSpec.NAME to ReactModuleInfo(
                    NativeStartupStopwatchModuleSpec.NAME,
                    StartupStopwatchModule::class.java.name,
                    false, // canOverrideExistingModule
                    false, // needsEagerInit
                    false, // hasConstants
                    false, // isCxxModule
                    true // isTurboModule
                )
            )
        }
    }
}
