/*
 * Turns accelerometer readings into shake events for JavaScript. It registers as a sensor listener
 * in initialize() and unregisters in invalidate(), so events arrive only between those two calls.
 * Each reading's magnitude in g is checked against a threshold. Strong readings within a quiet
 * interval of the last emitted shake are dropped, and the rest are sent through the device event
 * emitter when a React instance is active.
 */
package com.dortazo.RNShake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Listens to the accelerometer while the module lives and emits SHAKE_EVENT to JavaScript for each
 * shake.
 */
public class RNShakeModule extends ReactContextBaseJavaModule implements TurboModule, SensorEventListener {
  /**
   * JsSide.module and the tests look the module up by this name.
   */
  public static final String NAME = "RNShake";

  public static final String SHAKE_EVENT = "ShakeEvent";

  /**
   * A reading counts as a shake when its acceleration exceeds this many g.
   */
  private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;

  /**
   * Nanoseconds. Readings this close to the last shake belong to the same shake.
   */
  private static final long SHAKE_QUIET_NANOS = 500_000_000L;

  /**
   * -1 means no shake has been seen yet, so the first strong reading always emits, whatever its
   * timestamp.
   */
  private long lastShakeTimestamp = -1;

  public RNShakeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  @Nonnull
  public String getName() {
    return NAME;
  }

  @Override
  public Map<String, Object> getConstants() {
    final Map<String, Object> constants = new HashMap<>();
    constants.put("SHAKE_EVENT", SHAKE_EVENT);
    return constants;
  }

  @Override
  public void initialize() {
    super.initialize();
    // The listener is delivered at the UI rate.
    SensorManager sensorManager = getSensorManager();
    sensorManager.registerListener(
        this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
  }

  @Override
  public void invalidate() {
    getSensorManager().unregisterListener(this);
    super.invalidate();
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Example: values (0, 0, 39.23) give 4 g and pass the check; (0.3, 0.2, 9.8) give about 1.0 g
    // and return.
    float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
    float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
    float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
    if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) <= SHAKE_THRESHOLD_GRAVITY) {
      return;
    }
    // The window counts from the last emitted shake, not the last strong reading. Shakes at 1000,
    // 1200 and 1800 ms emit at 1000 and 1800 only.
    if (lastShakeTimestamp >= 0 && event.timestamp - lastShakeTimestamp < SHAKE_QUIET_NANOS) {
      return;
    }
    // This is set before the instance check, so a shake dropped for lack of JS still starts the
    // quiet window.
    lastShakeTimestamp = event.timestamp;

    ReactApplicationContext reactContext = getReactApplicationContext();
    // Without an active instance the event is discarded, not queued.
    if (reactContext.hasActiveReactInstance()) {
      reactContext
          .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
          .emit(SHAKE_EVENT, null);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  private SensorManager getSensorManager() {
    return (SensorManager) getReactApplicationContext().getSystemService(Context.SENSOR_SERVICE);
  }
}
