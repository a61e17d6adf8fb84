/*
 * Drives the app by hand from a Robolectric run: it registers the in-memory key store, can hand a
 * token to the messaging service, and launches the activity the manifest names as launcher. It
 * then feeds each URL to the WebView's client. After each step, print uses the shadows to report a
 * newly loaded URL, every activity started and whether the activity is finishing.
 */
package io.zenvaren.wallet.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.security.Security;

import keystore.AndroidKeyStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, left out of the default test run: plays the host. The launcher activity from the
 * manifest starts; a shown permission notice is confirmed; then the page asks for each URL in
 * -Durls (space-separated), and what the app loads or starts in answer is printed.
 * -DpushToken hands the app a push token, as the push server would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // Registered before any app code runs, so an AndroidKeyStore lookup made during startup
        // finds the in-memory store.
        Security.addProvider(new AndroidKeyStoreProvider());
        Context context = RuntimeEnvironment.getApplication();
        if (System.getProperty("pushToken") != null) {
            // Runs before launch, so the token has already been handed over when the activity
            // starts.
            Robolectric.setupService(EACFirebaseMessagingService.class).onNewToken(System.getProperty("pushToken"));
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the manifest's launch intent at run time, so the cast cannot
        // be checked and its warning is suppressed.
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        System.out.println("screen: " + launcher.getSimpleName());
        if (activity.findViewById(R.id.layout_permission).getVisibility() == View.VISIBLE) {
            System.out.println("permission notice shown; tapping confirm");
            activity.findViewById(R.id.btn_permission_confirm).performClick();
        }
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());
        // Robolectric's WebView records loadUrl calls but fires no client callbacks, so
        // onPageFinished is called by hand for the first loaded URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        print(activity, webView, null);

        for (String url : System.getProperty("urls", "").trim().split("\\s+")) {
            if (url.isEmpty()) {
                continue;
            }
            System.out.println("page asks: " + url);
            // Kept so that print reports a load only when this request changed the last loaded
            // URL; a request that reloads the same URL prints no load line.
            String before = shadowOf(webView).getLastLoadedUrl();
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
            print(activity, webView, before);
        }
    }

    private static void print(Activity activity, WebView webView, String before) {
        String loaded = shadowOf(webView).getLastLoadedUrl();
        if (loaded != null && !loaded.equals(before)) {
            System.out.println("  app loads: " + loaded);
        }
        // getNextStartedActivity removes each intent it returns, so this loop drains the queue and
        // the next print shows only new starts.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("  app starts: " + describe(started));
        }
        if (activity.isFinishing()) {
            System.out.println("  app finishes " + activity.getClass().getSimpleName());
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        // An extra that is itself an Intent, such as a chooser's target, is described by a
        // recursive call, with the same fixed indent.
        for (String key : extras == null ? new String[0] : extras.keySet().toArray(new String[0])) {
            Object value = extras.get(key);
            text.append("\n      ").append(key).append(" = ").append(value instanceof Intent ? describe((Intent) value) : value);
        }
        return text.toString();
    }
}
