/*
 * Checks the app as React Native sees it at start: the manifest's application class, its package
 * name, its package list in order, and lookup of the stopwatch module by name. It also checks the
 * stopwatch's one-shot report. The first getNativeStartTime call resolves with the start time, and
 * every later call rejects, including calls from a fresh module instance.
 */
package com.telvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvoto.NativeStartupStopwatchModuleSpec;
import com.dortazo.RNShake.RNShakePackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.telvevik.rn.startupstopwatch.StartupStopwatchModule;
import com.telvevik.rn.startupstopwatch.StartupStopwatchPackage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  /**
   * This context has no React instance; these tests only need package lookup and promises.
   */
  private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

  @Test
  public void appFromManifestHandsReactNativeItsPackages() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    assertEquals("com.telvevik", context.getPackageName());
    List<Class<?>> packageClasses = new ArrayList<>();
    JsSide.packages(context).forEach(reactPackage -> packageClasses.add(reactPackage.getClass()));
    // The order is significant because JsSide.module takes the first package that returns a module
    // for a name.
    assertEquals(List.of(MainReactPackage.class, RNShakePackage.class, StartupStopwatchPackage.class), packageClasses);
    assertTrue(JsSide.module(context, "StartupStopwatchModule") instanceof StartupStopwatchModule);
    // The stopwatch package returns null for any name but its own.
    assertNull(new StartupStopwatchPackage().getModule("RNShake", context));
  }

  // One test: the start time is reported once per process, so a second test would see it taken.
  @Test
  public void startTimeResolvesOnceThenRejectsEvenFromANewModule() throws Exception {
    List<List<Object>> calls = new ArrayList<>();
    NativeStartupStopwatchModuleSpec module =
        (NativeStartupStopwatchModuleSpec) JsSide.module(context, NativeStartupStopwatchModuleSpec.NAME);
    module.getNativeStartTime(JsSide.promise(calls));
    module.getNativeStartTime(JsSide.promise(calls));
    // A new instance is still rejected, which shows the report is not tracked per module.
    new StartupStopwatchModule(context).getNativeStartTime(JsSide.promise(calls));

    // A recorded call is [method name, arguments...]. The first call is expected to resolve with
    // the start time as a double.
    assertEquals(List.of("resolve", (double) MainApplication.Companion.getStartTime()), calls.get(0));
    // Index 1 is the reject's first argument, its code.
    assertEquals("START_TIME_ALREADY_REPORTED", calls.get(1).get(1));
    assertEquals("START_TIME_ALREADY_REPORTED", calls.get(2).get(1));
  }
}
