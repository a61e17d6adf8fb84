/*
 * Robolectric tests of the main screen as the page sees it: the first-start permission notice,
 * what runs when pages finish, pull to refresh, back handling, and the replies to bnbApp requests
 * for the version, close, share and the push id.
 */
package io.zenvaren.wallet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import io.zenvaren.wallet.app.activity.MainActivity;
import io.zenvaren.wallet.app.utils.Preferences;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void firstStartShowsNoticeUntilConfirmed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.web_view);
        // On a first start the notice is shown, and no URL is loaded until its button is pressed.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_permission).getVisibility());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // Confirming stores the flag, hides the notice and loads the start page with JavaScript
        // enabled; a later start with the flag set goes straight to the page.
        activity.findViewById(R.id.btn_permission_confirm).performClick();
        assertTrue(Preferences.getPermissionNotice());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_permission).getVisibility());
        assertEquals("https://app.example/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebPage later = new WebPage();
        assertEquals(View.GONE, later.activity.findViewById(R.id.layout_permission).getVisibility());
        assertEquals("https://app.example/", shadowOf(later.webView).getLastLoadedUrl());
    }

    @Test
    public void firstFinishedPageOnlyGetsAppCheck() {
        WebPage page = new WebPage();
        // isAppCheck is sent only for the first finished page: after a request, a second finish
        // leaves the last loaded URL at that request's reply.
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://app.example/");
        assertEquals("javascript:isAppCheck(true);", shadowOf(page.webView).getLastLoadedUrl());

        page.ask("bnbApp://readVersion");
        shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, "https://app.example/next");
        assertEquals("javascript:readVersion('1.0.2');", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void pullRefreshesUnlessDragIsOff() {
        WebPage page = new WebPage();
        SwipeRefreshLayout swipeRefresh = page.activity.findViewById(R.id.swipe_refresh);
        // Reads the registered refresh listener from the layout's private field and calls it
        // directly, in place of a drag.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(swipeRefresh, "mListener");
        swipeRefresh.setRefreshing(true);
        pull.onRefresh();
        // A pull reloads the page once and clears the refreshing spinner.
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertFalse(swipeRefresh.isRefreshing());

        // dragOff disables pulling and dragOn restores it; the lowercase scheme bnbapp is accepted
        // as well.
        page.ask("bnbApp://dragOff");
        assertFalse(swipeRefresh.isEnabled());
        page.ask("bnbapp://dragOn");
        assertTrue(swipeRefresh.isEnabled());
    }

    @Test
    public void backClosesNoticeGoesBackInHistoryThenNeedsTwoPresses() {
        MainActivity notice = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the notice screen finishes at once, without the two-press rule.
        notice.onBackPressed();
        assertTrue(notice.isFinishing());

        WebPage page = new WebPage();
        shadowOf(page.webView).setCanGoBack(true);
        // When the web view has history, back goes back a page instead of warning.
        page.activity.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());

        shadowOf(page.webView).setCanGoBack(false);
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
        assertEquals("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());

        // 2100 ms exceeds the 2000 ms window, so this press warns again, making two toasts, and
        // restarts the window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2100));
        page.activity.onBackPressed();
        assertFalse(page.activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());

        // 1500 ms after the second warning lies inside its window, so this press finishes.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        page.activity.onBackPressed();
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void readVersionAnswersTheVersion() {
        assertEquals("javascript:readVersion('1.0.2');", new WebPage().ask("bnbApp://readVersion"));
    }

    @Test
    public void closeFinishes() {
        WebPage page = new WebPage();
        page.ask("bnbApp://close");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void shareOpensChooserOverSendText() {
        WebPage page = new WebPage();
        // The text is URL-decoded from the shareText query parameter, with %20 becoming a space,
        // and sent as plain text through a chooser.
        page.ask("bnbApp://share?shareText=hello%20wallet");
        Intent chooser = shadowOf(page.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("공유하기", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("hello wallet", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushIdSendsTheTokenHandedToThePushService() {
        // Before a token is stored, the reply carries an empty string; once the messaging service
        // is handed a token, a new page's reply carries it.
        assertEquals("javascript:readPushId('', 'A');", new WebPage().ask("bnbApp://pushId"));

        Robolectric.setupService(EACFirebaseMessagingService.class).onNewToken("fcm-token-1");
        assertEquals("javascript:readPushId('fcm-token-1', 'A');", new WebPage().ask("bnbApp://pushId"));
    }
}
