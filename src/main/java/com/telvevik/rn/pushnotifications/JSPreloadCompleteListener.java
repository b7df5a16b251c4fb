/*
 * Exposed to page JavaScript as a bridge object; each posted message is logged, and only the exact
 * string PRELOAD_DONE runs the completion handler, on the WebView's JavaScript bridge thread
 * rather than the main thread.
 */
package com.telvevik.rn.pushnotifications;

import android.util.Log;
import android.webkit.JavascriptInterface;

class JSPreloadCompleteListener {
  private final Runnable completeHandler;

  JSPreloadCompleteListener(Runnable completeHandler) {
    this.completeHandler = completeHandler;
  }

  @JavascriptInterface
  public void postMessage(String msg) {
    Log.d("JSI_MESSAGE", msg);
    if ("PRELOAD_DONE".equals(msg)) {
      Log.d("PRELOADER", "PRELOAD_DONE");
      completeHandler.run();
    }
  }
}
