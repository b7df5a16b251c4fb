/*
 * Tests RNShakeModule the way React Native starts it. Before each test, a simulated accelerometer
 * is added, a context whose emitter records events is built, and the module is created through the
 * app's packages and initialized. Readings are given in g on the z axis with millisecond
 * timestamps, and each test compares the recorded event list.
 */
package com.dortazo.RNShake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.telvevik.JsSide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class RNShakeModuleTest {
  /**
   * Arrays.asList is used here because List.of rejects the null event data.
   */
  private static final List<Object> SHAKE_EVENT = Arrays.asList("ShakeEvent", null);

  private final Application app = RuntimeEnvironment.getApplication();
  private final SensorManager sensorManager = app.getSystemService(SensorManager.class);
  private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
  private final List<List<Object>> events = new ArrayList<>();
  private ReactApplicationContext context;
  private RNShakeModule module;

  @Before
  public void startModuleAsReactNativeDoes() throws Exception {
    // This must come before initialize(), which looks up the default accelerometer.
    shadowOf(sensorManager).addSensor(accelerometer);
    context = JsSide.contextWithJs(app, events);
    module = (RNShakeModule) JsSide.module(context, "RNShake");
    module.initialize();
  }

  private void reading(float gravities, long millis) {
    // Example: reading(4, 1000) sends z ≈ 39.23 m/s² with timestamp 1,000,000,000 ns.
    float z = gravities * SensorManager.GRAVITY_EARTH;
    shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
        .setSensor(accelerometer).setValues(new float[] {0, 0, z}).setTimestamp(millis * 1_000_000L).build());
  }

  @Test
  public void shakeEmitsOneEventNamedByTheConstants() {
    // RNShakePackage answers null for a name it doesn't know.
    assertNull(new RNShakePackage().getModule("Shake", context));
    assertEquals(Map.of("SHAKE_EVENT", "ShakeEvent"), module.getConstants());
    reading(4, 1000);
    assertEquals(List.of(SHAKE_EVENT), events);
  }

  @Test
  public void gentleReadingEmitsNothing() {
    // 1.2 g is under the 2.7 g threshold, so nothing is emitted.
    reading(1.2f, 1000);
    assertEquals(List.of(), events);
  }

  @Test
  public void readingsInsideTheQuietIntervalAreOneShake() {
    reading(4, 1000);
    // This reading is 200 ms after the first, inside the 500 ms quiet interval, so it is dropped.
    reading(4, 1200);
    assertEquals(List.of(SHAKE_EVENT), events);
    // This reading is 800 ms after the last emitted shake, so it emits again.
    reading(4, 1800);
    assertEquals(List.of(SHAKE_EVENT, SHAKE_EVENT), events);
  }

  @Test
  public void nothingAfterInvalidate() {
    module.invalidate();
    reading(4, 1000);
    assertEquals(List.of(), events);
  }

  @Test
  public void noReactInstanceNoEvent() {
    // The context has no React instance. The test passes as long as the reading doesn't throw.
    RNShakeModule withoutJs = new RNShakeModule(new ReactApplicationContext(app));
    withoutJs.initialize();
    // Unregisters the JS-backed module so that only the module without JS hears the reading.
    module.invalidate();
    reading(4, 1000);
    withoutJs.invalidate();
  }
}
