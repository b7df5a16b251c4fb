/*
 * Registers one native module with React Native: getModule builds an RNShakeModule only for the
 * name "RNShake" and returns null for any other name, while the info provider describes that same
 * module as a lazily created TurboModule that exposes constants.
 */
package com.dortazo.RNShake;

import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfo;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.HashMap;
import java.util.Map;

public class RNShakePackage extends TurboReactPackage {
  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    if (name.equals("RNShake")) {
      return new RNShakeModule(reactContext);
    } else {
      return null;
    }
  }

  @Override
  public ReactModuleInfoProvider getReactModuleInfoProvider() {
    return () -> {
      // A new map is built on each call; its key and both names must match the string getModule
      // tests.
      final Map<String, ReactModuleInfo> moduleInfos = new HashMap<>();
      moduleInfos.put(
        "RNShake",
        new ReactModuleInfo(
          "RNShake",
          "RNShake",
          false, // canOverrideExistingModule
          false, // needsEagerInit
          true, // hasConstants
          false, // isCxxModule
          true // isTurboModule
      ));
      return moduleInfos;
    };
  }
}
