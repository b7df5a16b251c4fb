/*
 * Declares the bridge contract for a React Native module registered under the name in NAME:
 * getName returns that constant, and subclasses must implement getNativeStartTime, which hands its
 * result back to JavaScript through the supplied Promise.
 */
package com.calvoto;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeStartupStopwatchModuleSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "StartupStopwatchModule";

  public NativeStartupStopwatchModuleSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public abstract void getNativeStartTime(Promise promise);
}
