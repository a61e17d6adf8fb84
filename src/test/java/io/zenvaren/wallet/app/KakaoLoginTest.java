/*
 * Robolectric tests of the Kakao login the web page asks for. The login helper sends the page's
 * request, builds the login activity from the intent it started, and hands that activity's result
 * back to the page. The session's account, set in each test, decides whether login succeeds.
 */
package io.zenvaren.wallet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.kakao.auth.AuthType;
import com.kakao.auth.Session;
import com.kakao.usermgmt.response.MeV2Response;

import io.zenvaren.wallet.app.activity.SnsKakaoLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class KakaoLoginTest {

    // Asks the page's login and plays the login screen; returns what the page got back.
    private static String login(WebPage page, String host) {
        page.ask("bnbApp://" + host);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        Activity login = Robolectric.buildActivity(SnsKakaoLoginActivity.class, started.intent).setup().get();
        // Setup alone must carry the login through to its finish, so the result can be read back
        // right away.
        assertTrue(login.isFinishing());
        shadowOf(page.activity).receiveResult(started.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void bothLoginTypesSendTheProfileEscaped() {
        Session.getCurrentSession().setAccount(new MeV2Response(4711, "O'Neil", "oneil@example.com", "https://img.example/p.png"));
        WebPage page = new WebPage();
        // The apostrophe in the nickname is escaped with a backslash so the single-quoted argument
        // stays intact.
        String expected = "javascript:kakaoLogin('A','4711','O\\'Neil','oneil@example.com','https://img.example/p.png');";
        assertEquals(expected, login(page, "kakao"));
        // An unrelated request in between checks that the second login type answers the same way
        // regardless of what the page asked before.
        page.ask("bnbApp://readVersion");
        assertEquals(expected, login(page, "account_kakao"));
    }

    @Test
    public void failedLoginSendsNothing() {
        Session.getCurrentSession().setAccount(null);
        // With no account the page gets no call, and its last loaded URL stays the start page.
        assertEquals("https://app.example/", login(new WebPage(), "kakao"));
    }

    @Test
    public void logoutEndsTheSession() {
        Session.getCurrentSession().setAccount(new MeV2Response(1, "a", "a@example.com", ""));
        Session.getCurrentSession().open(AuthType.KAKAO_TALK, null);
        new WebPage().ask("bnbApp://logout");
        assertFalse(Session.getCurrentSession().isOpened());
    }
}
