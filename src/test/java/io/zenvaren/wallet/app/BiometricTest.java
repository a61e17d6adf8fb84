package io.zenvaren.wallet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.media.RingtoneManager;
import android.view.View;

import java.security.Security;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BiometricTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowFingerprintManager fingerprint;
    private WebPage page;
    private View guide;

    // Plays a device with a sensor, a secure lock screen, an enrolled finger and the grant.
    @Before
    public void setUpDevice() {
        // Added only when absent, since provider registration is process-wide and carries over
        // between tests.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        // Gives the default notification sound a known 500 ms length, so the shadow media player
        // has media info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        fingerprint = Shadow.extract(context.getSystemService(FingerprintManager.class));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        page = new WebPage();
        // The guide is looked up once; later checks read its visibility after each ask.
        guide = page.activity.findViewById(R.id.layout_finger_print_guide);
    }

    @Test
    public void biometricReportsAvailability() {
        // Each step keeps the earlier removals, so the toast shown reveals which check runs first:
        // hardware, then the grant, then the lock screen, then enrolled fingers. Only missing
        // hardware answers F; the others answer N.
        assertEquals("javascript:biometric('Y');", page.ask("bnbApp://biometric"));

        fingerprint.setDefaultFingerprints(0);
        assertEquals("javascript:biometric('N');", page.ask("bnbApp://biometric"));
        assertEquals("등록된 지문이 없습니다.", ShadowToast.getTextOfLatestToast());

        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(false);
        assertEquals("javascript:biometric('N');", page.ask("bnbApp://biometric"));
        assertEquals("잠금화면을 설정해 주세요.", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.USE_FINGERPRINT);
        assertEquals("javascript:biometric('N');", page.ask("bnbApp://biometric"));
        assertEquals("지문사용을 허용해 주세요.", ShadowToast.getTextOfLatestToast());

        fingerprint.setIsHardwareDetected(false);
        assertEquals("javascript:biometric('F');", page.ask("bnbApp://biometric"));
        assertEquals("지문을 사용할 수 없는 디바이스 입니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authReadsTheFingerAndHidesTheGuide() {
        // An auth request shows the guide while the scan waits; success and failure both hide it
        // and report Y or N through readAuth.
        page.ask("bnbApp://auth");
        assertEquals(View.VISIBLE, guide.getVisibility());
        fingerprint.authenticationSucceeds();
        assertEquals("javascript:readAuth('Y');", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.GONE, guide.getVisibility());

        page.ask("bnbApp://auth");
        fingerprint.authenticationFails();
        assertEquals("javascript:readAuth('N');", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void authChecksTheDeviceFirst() {
        // When a check fails, auth answers the same way as biometric and leaves the guide hidden.
        fingerprint.setIsHardwareDetected(false);
        assertEquals("javascript:biometric('F');", page.ask("bnbApp://auth"));
        assertEquals(View.GONE, guide.getVisibility());

        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(0);
        assertEquals("javascript:biometric('N');", page.ask("bnbApp://auth"));
        assertEquals(View.GONE, guide.getVisibility());
    }

    @Test
    public void cancelTextBackAndPauseCancelTheScan() {
        page.ask("bnbApp://auth");
        page.activity.findViewById(R.id.text_cancle).performClick();
        // Once the scan is cancelled, the shadow throws when told to complete authentication,
        // which shows that no scan is pending any more.
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);

        page.ask("bnbApp://auth");
        page.activity.onBackPressed();
        assertEquals(View.GONE, guide.getVisibility());
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);

        page.ask("bnbApp://auth");
        // Pausing the activity ends the scan and hides the guide, just as back and the cancel text
        // do.
        page.controller.pause();
        assertEquals(View.GONE, guide.getVisibility());
        assertThrows(IllegalStateException.class, fingerprint::authenticationSucceeds);
    }
}
