package com.telvevik;

import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;

import android.content.Context;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.TurboReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays the JavaScript side's part, which React Native's JS runtime does with native code that a JVM
 * lacks: it asks the app's packages for modules, passes promises and receives device events.
 */
public final class JsSide {
  private JsSide() {}

  /** The packages that the app's React Native host hands out (getPackages is protected). */
  @SuppressWarnings("unchecked")
  public static List<ReactPackage> packages(ReactApplicationContext context) throws Exception {
    Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
    getPackages.setAccessible(true);
    MainApplication app = (MainApplication) context.getApplicationContext();
    return (List<ReactPackage>) getPackages.invoke(app.getReactNativeHost());
  }

  /** The module that the first package which knows the name creates, or null. */
  public static NativeModule module(ReactApplicationContext context, String name) throws Exception {
    for (ReactPackage reactPackage : packages(context)) {
      NativeModule module = ((TurboReactPackage) reactPackage).getModule(name, context);
      if (module != null) {
        return module;
      }
    }
    return null;
  }

  /** A promise that adds each call to calls: the method's name, then its arguments. */
  public static Promise promise(List<List<Object>> calls) {
    return mock(Promise.class, invocation -> {
      List<Object> call = new ArrayList<>(List.of(invocation.getMethod().getName()));
      call.addAll(Arrays.asList(invocation.getArguments()));
      calls.add(call);
      return null;
    });
  }

  /** A context with an active React instance whose device event emitter adds each event to events. */
  public static ReactApplicationContext contextWithJs(Context app, List<List<Object>> events) {
    CatalystInstance instance = mock(CatalystInstance.class, RETURNS_MOCKS);
    RCTDeviceEventEmitter emitter = (name, data) -> events.add(Arrays.asList(name, data));
    doReturn(emitter).when(instance).getJSModule(RCTDeviceEventEmitter.class);
    ReactApplicationContext context = new ReactApplicationContext(app);
    context.initializeWithInstance(instance);
    return context;
  }
}
