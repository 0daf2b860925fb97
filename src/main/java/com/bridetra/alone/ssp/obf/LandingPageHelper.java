/*
 * Opens url in a new WebView with JavaScript enabled, inside a full-screen dialog over the
 * activity.
 */
package com.bridetra.alone.ssp.obf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridetra.alone.ssp.data.ViewData;
import com.bridetra.alone.ssp.entity.ViewEntity;
import com.bridetra.alone.ssp.listener.TimeOutListener;

/** The in-app landing page: a full-screen dialog whose WebView follows links inside itself; Back closes it. */
public class LandingPageHelper
{
  public static void open(Activity activity, ViewEntity entity, ViewData data, TimeOutListener listener, String url) {
    WebView webView = new WebView(activity);
    webView.getSettings().setJavaScriptEnabled(true);
    // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to a
    // browser.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(url);
    Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    // The WebView is the dialog's only content; the click test reads it back as the first child of
    // android.R.id.content.
    dialog.setContentView(webView);
    dialog.show();
  }
}
