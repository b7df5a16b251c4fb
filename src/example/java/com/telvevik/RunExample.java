/*
 * Walks one run through the app in five numbered steps and prints what each step leaves behind:
 * app start with its packages, the stopwatch promise, shake detection from simulated accelerometer
 * readings, a push message that schedules preload work, and a plain message that schedules none.
 * JsSide supplies the React context and the promise, and both collect calls and events into lists
 * that are printed after each step. The push step depends on order. The message enqueues job 1, a
 * worker thread runs that job's service until the WebView captured by LoadedWebViews gets
 * PRELOAD_DONE, and the job is cancelled before step five.
 */
package com.telvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import com.calvoto.NativeStartupStopwatchModuleSpec;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app under Robolectric from its own manifest and runs every job, printing what each returns.
 * It plays the hosts' parts: React Native's JS side (JsSide), the device's accelerometer, FCM's delivery
 * of a message, the job scheduler and the preload page. Left out of `mvn test`; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedWebViews.class)
public class RunExample {
  /**
   * Robolectric builds the application class named in the manifest; AppStartTest checks that it is
   * MainApplication.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void run() throws Exception {
    // The start time was taken when MainApplication's class was initialized, which happened before
    // this instance existed.
    System.out.println("1. App start: " + app.getClass().getName() + " of package " + app.getPackageName()
        + ", start time " + MainApplication.Companion.getStartTime());
    List<List<Object>> events = new ArrayList<>();
    // Each emit through this context's event emitter lands in events as a [name, data] pair.
    ReactApplicationContext context = JsSide.contextWithJs(app, events);
    for (ReactPackage reactPackage : JsSide.packages(context)) {
      System.out.println("   package: " + reactPackage.getClass().getName());
    }

    List<List<Object>> calls = new ArrayList<>();
    NativeStartupStopwatchModuleSpec stopwatch =
        (NativeStartupStopwatchModuleSpec) JsSide.module(context, NativeStartupStopwatchModuleSpec.NAME);
    // Each promise call is recorded as its method name followed by its arguments. AppStartTest
    // expects a resolve first and then a reject with START_TIME_ALREADY_REPORTED.
    stopwatch.getNativeStartTime(JsSide.promise(calls));
    stopwatch.getNativeStartTime(JsSide.promise(calls));
    System.out.println("2. getNativeStartTime, twice: " + calls);

    SensorManager sensorManager = app.getSystemService(SensorManager.class);
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    // The sensor has to be registered before initialize(), because the module looks up the default
    // accelerometer there.
    shadowOf(sensorManager).addSensor(accelerometer);
    BaseJavaModule shake = (BaseJavaModule) JsSide.module(context, "RNShake");
    shake.initialize();
    System.out.println("3. " + shake.getName() + " constants: " + shake.getConstants());
    // The first reading has a magnitude of about 9.81 m/s², or 1.0 g, which is under the 2.7 g
    // threshold. The second is sqrt(833) ≈ 28.9 m/s², or 2.94 g, so it emits one ShakeEvent.
    float[][] readings = {{0.3f, 0.2f, 9.8f}, {25f, 8f, 12f}};
    for (int i = 0; i < readings.length; i++) {
      shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
          .setValues(readings[i]).setTimestamp((i + 1) * 1_000_000_000L).build());
      System.out.println("   reading " + Arrays.toString(readings[i]) + " m/s2 -> JS events: " + events);
    }
    shake.invalidate();

    // Logs the service name that the manifest registers for Firebase message events.
    ShadowLog.stream = System.out; // from here on, the app's own log lines show too
    Intent messagingEvent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    ResolveInfo listener = app.getPackageManager().resolveService(messagingEvent, 0);
    System.out.println("4. MESSAGING_EVENT resolves to " + listener.serviceInfo.name);
    JobScheduler scheduler = app.getSystemService(JobScheduler.class);
    RemoteMessage codePush = push(listener, "code_push", "true");
    // Job id 1 is where PushPreloadTest also looks for the preload job.
    JobInfo job = scheduler.getPendingJob(1);
    System.out.println("   after code_push=true, pending job " + job.getId() + " for " + job.getService().getClassName());

    JobIntentService work = (JobIntentService) Robolectric.setupService(
        Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class));
    // onHandleWork is protected, so it is reached by reflection. invoke still dispatches to the
    // subclass's override.
    Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
    onHandleWork.setAccessible(true);
    // The work blocks until the page reports back, so it runs off the main thread while this
    // thread keeps idling the main looper.
    Thread worker = new Thread(() -> {
      try {
        onHandleWork.invoke(work, codePush.toIntent());
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      }
    });
    worker.start();
    // Waits at most 500 × 10 ms = 5 s for a WebView to load a URL. If none loads, get(0) below
    // throws.
    for (int i = 0; i < 500 && LoadedWebViews.loaded.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    WebView page = LoadedWebViews.loaded.get(0);
    System.out.println("   the worker runs; the WebView loads " + shadowOf(page).getLastLoadedUrl());
    Object bridge = shadowOf(page).getJavascriptInterface("ReactNativeWebView");
    Method postMessage = bridge.getClass().getMethod("postMessage", String.class);
    postMessage.setAccessible(true);
    // Plays the page's script calling the JavaScript interface. This is what releases the waiting
    // worker.
    postMessage.invoke(bridge, "PRELOAD_DONE");
    worker.join(5000);
    System.out.println("   the page posts PRELOAD_DONE; the worker has returned: " + !worker.isAlive());
    // Without this cancel, job 1 would still be pending and step five could not tell whether the
    // second message scheduled anything.
    scheduler.cancel(job.getId()); // the scheduler's part: the job's work is done

    push(listener, "title", "hello");
    System.out.println("5. after a message without code_push, pending job: " + scheduler.getPendingJob(1));
  }

  /** FCM's part: hands the registered service a message built from a data bundle. */
  private RemoteMessage push(ResolveInfo listener, String key, String value) throws Exception {
    // Each call sets up a fresh service instance. The message is returned so that its intent can
    // be handed to the worker.
    Bundle data = new Bundle();
    data.putString(key, value);
    RemoteMessage message = new RemoteMessage(data);
    Robolectric.setupService(Class.forName(listener.serviceInfo.name).asSubclass(FirebaseMessagingService.class))
        .onMessageReceived(message);
    return message;
  }
}
