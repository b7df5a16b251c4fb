/*
 * Warms the WebView cache by loading each preload page in a hidden WebView while the job's worker
 * thread blocks until every page has finished. Creation is posted to the main thread; each page's
 * one-shot handler calls onPreloadComplete, which decrements the count shared under lock and wakes
 * the waiter.
 */
package com.telvevik.rn.pushnotifications;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.JobIntentService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class PreloadJobIntentService extends JobIntentService {

	/**
	 * Unique job ID for this service.
	 */
	private static final int JOB_ID = 1;

	/**
	 * Milliseconds; a page that never posts PRELOAD_DONE still counts as finished after this
	 * delay.
	 */
	private static final int PRELOAD_TIMEOUT = 30 * 1000;

	private static final String[] PRELOAD_URLS = {
			"https://cdn.example/app/static/preload.mobileapp.html"
	};

	private int loadingWebViewsCount = 0;

	private final Object lock = new Object();

	public static void enqueueWork(Context context, Intent intent) {
		enqueueWork(context, PreloadJobIntentService.class, JOB_ID, intent);
	}

	@Override
	protected void onHandleWork(Intent intent) {
		Context context = getBaseContext();
		if (context == null) {
			return;
		}

		Set<WebView> webviews = new HashSet<>();

		// WebViews must be created on the main thread, so creation is posted there while this
		// thread moves on to wait.
		new Handler(Looper.getMainLooper()).post(() -> {
			HashMap<String, String> headers = new HashMap<>();
			for (String url : PRELOAD_URLS) {
				WebView wv = createPreloaderWebview(context, this::onPreloadComplete);
				wv.loadUrl(url, headers);
				webviews.add(wv);
			}
		});

		try {
			Log.d("PRELOADER", "wait");
			// Completions arriving before this adds the count push it below zero first; the sum
			// still ends at zero, so the order of the two does not matter.
			waitPreloadersToComplete(PRELOAD_URLS.length);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		Log.d("PRELOADER", "continue");

	}

	private WebView createPreloaderWebview(Context context, Runnable onComplete) {
		WebView webview = new WebView(context);
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new PreloaderWebviewClient());

		// The array lets the lambda flip a captured flag; checked under its monitor, it makes
		// whichever of the message or the timeout comes second do nothing, so each page decrements
		// the count once.
		final boolean[] loadingFinished = {false};

		// Runs once, either when the page reports completion or when the timeout fires
		Runnable completeHandler = () -> {
			synchronized (loadingFinished) {
				if (!loadingFinished[0]) {
					loadingFinished[0] = true;
					onComplete.run();
					webview.post(() -> {
						webview.stopLoading();
						webview.destroy();
					});
				}
			}
		};
		webview.addJavascriptInterface(new JSPreloadCompleteListener(completeHandler), "ReactNativeWebView");

		new Handler(this.getMainLooper()).postDelayed(completeHandler, PRELOAD_TIMEOUT);
		return webview;
	}

	private void waitPreloadersToComplete(int count) throws InterruptedException {
		synchronized (lock) {
			this.loadingWebViewsCount += count;
			Log.d("PRELOADER waitPreloadersToComplete", "" + this.loadingWebViewsCount);

			while (this.loadingWebViewsCount != 0) {
				lock.wait();
			}
		}
	}

	public void onPreloadComplete() {
		synchronized (lock) {
			this.loadingWebViewsCount--;
			Log.d("PRELOADER onComplete", "" + this.loadingWebViewsCount);
			lock.notifyAll();
		}
	}
}
