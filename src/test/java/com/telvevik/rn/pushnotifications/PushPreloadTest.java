/*
 * Tests the push path from message to preload. The manifest must route Firebase message events to
 * the listener service. Only code_push set to "true" may leave job 1 pending for the preload
 * service. The preload work is checked by running onHandleWork on its own thread while the main
 * looper is idled, then playing the page through the JavaScript interface that the captured
 * WebView exposes. The work must keep waiting through other messages, end on PRELOAD_DONE, and end
 * on its own after thirty seconds of main-looper time.
 */
package com.telvevik.rn.pushnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;
import com.telvevik.LoadedWebViews;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedWebViews.class)
public class PushPreloadTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void freshProcess() throws Exception {
    // JobIntentService keeps each service's enqueuer, holding the first app's JobScheduler, in a
    // static map; a new process starts with it empty.
    Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
    enqueuers.setAccessible(true);
    ((Map<?, ?>) enqueuers.get(null)).clear();
    // The list is static, so a WebView left from an earlier test would end startWork's wait at
    // once and be returned by get(0).
    LoadedWebViews.loaded.clear();
  }

  /**
   * Arguments come as key, value pairs; an odd count throws at keysAndValues[i + 1]. Returns
   * pending job 1, or null if none was scheduled.
   */
  private JobInfo pushWithData(String... keysAndValues) {
    Bundle data = new Bundle();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      data.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    Robolectric.setupService(RNPushNotificationsListenerService.class).onMessageReceived(new RemoteMessage(data));
    return app.getSystemService(JobScheduler.class).getPendingJob(1);
  }

  @Test
  public void messagingEventResolvesToTheListenerService() {
    Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
    ResolveInfo service = app.getPackageManager().resolveService(event, 0);
    assertEquals(RNPushNotificationsListenerService.class.getName(), service.serviceInfo.name);
  }

  @Test
  public void codePushMessageEnqueuesThePreloadJob() {
    JobInfo job = pushWithData("code_push", "true");
    assertEquals(PreloadJobIntentService.class.getName(), job.getService().getClassName());
  }

  @Test
  public void otherMessagesEnqueueNothing() {
    assertNull(pushWithData("title", "hello"));
    // The value has to be "true"; the key's presence alone schedules nothing.
    assertNull(pushWithData("code_push", "false"));
  }

  /** Starts the enqueued work as the scheduler would, on a thread of its own, until a page loads. */
  private Thread startWork() throws InterruptedException {
    PreloadJobIntentService service = Robolectric.setupService(PreloadJobIntentService.class);
    Thread worker = new Thread(() -> service.onHandleWork(new Intent()));
    worker.start();
    // Polls for up to 5 s, idling the main looper so that the WebView setup posted to it can run.
    for (int i = 0; i < 500 && LoadedWebViews.loaded.isEmpty(); i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return worker;
  }

  @Test
  public void workWaitsForThePagesPreloadDone() throws Exception {
    Thread worker = startWork();
    WebView webView = LoadedWebViews.loaded.get(0);
    ShadowWebView page = shadowOf(webView);
    // The page must be the preload URL, with JavaScript enabled and the app's own client.
    assertEquals("https://cdn.example/app/static/preload.mobileapp.html", page.getLastLoadedUrl());
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    assertTrue(page.getWebViewClient() instanceof PreloaderWebviewClient);

    JSPreloadCompleteListener bridge = (JSPreloadCompleteListener) page.getJavascriptInterface("ReactNativeWebView");
    // A message other than PRELOAD_DONE leaves the worker waiting, as the 300 ms join shows.
    bridge.postMessage("LOADING");
    worker.join(300);
    assertTrue(worker.isAlive());
    bridge.postMessage("PRELOAD_DONE");
    worker.join(5000);
    assertFalse(worker.isAlive());
  }

  @Test
  public void workReturnsAfterThirtySecondsWithoutMessage() throws Exception {
    Thread worker = startWork();
    // The thirty-second limit follows the main looper's simulated clock: 29 s leave the worker
    // waiting, and the 30th second releases it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
    worker.join(300);
    assertTrue(worker.isAlive());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    worker.join(5000);
    assertFalse(worker.isAlive());
  }
}
