/*
 * Logs page-finished and error callbacks of the preload WebViews and nothing more; it never
 * signals completion, so a page that fails to load only releases the preload wait through its
 * timeout.
 */
package com.telvevik.rn.pushnotifications;

import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PreloaderWebviewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView webView, String url) {
		Log.d("CODEPUSH", "onPageFinished " + url);
	}

	/**
	 * Logs the page's original URL, not the URL of the failing request, and fires for failing
	 * subresources too.
	 */
	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		Log.d("CODEPUSH", "onReceivedError " + view.getOriginalUrl());
		Log.d("CODEPUSH", error.getErrorCode() + " | " + error.getDescription());
	}

	/**
	 * Called for responses with HTTP status codes of 400 and above.
	 */
	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		Log.d("CODEPUSH", "onReceivedHttpError");
		Log.d("CODEPUSH", errorResponse.getStatusCode() + " " + view.getOriginalUrl());
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		Log.d("CODEPUSH", "onReceivedSslError " + view.getOriginalUrl());
		Log.d("CODEPUSH", error.toString());
	}
}
