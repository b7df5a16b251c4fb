package com.telvevik;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Keeps each WebView that loads a URL, so that a test can play the page. */
@Implements(WebView.class)
public class LoadedWebViews extends ShadowWebView {
  public static final List<WebView> loaded = new ArrayList<>();

  @Implementation
  @Override
  protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    super.loadUrl(url, additionalHttpHeaders);
    loaded.add((WebView) realView);
  }
}
