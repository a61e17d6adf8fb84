package io.zenvaren.wallet.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import io.zenvaren.wallet.app.activity.MainActivity;
import io.zenvaren.wallet.app.utils.Preferences;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Plays the web page: starts MainActivity past the permission notice, asks the app through its
 * WebViewClient and reads what the app loads back.
 */
class WebPage {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;

    WebPage() {
        Preferences.setPermissionNotice(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.web_view);
    }

    String ask(String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        return shadowOf(webView).getLastLoadedUrl();
    }
}
