/*
 * Robolectric test of QR scanning from end to end. The page asks for openQrCode, and the reader
 * activity opens the camera, gets a surface and receives synthetic preview frames. Its result is
 * handed back to the page as an escaped readQrCode call. Without camera and storage grants, no
 * reader starts.
 */
package io.zenvaren.wallet.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.zenvaren.wallet.app.activity.QrReaderActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrReaderTest {

    // A 640x480 NV21 preview frame: the QR code drawn into the luminance plane, neutral colour.
    private static byte[] frameOf(String text) throws Exception {
        // NV21 takes 1.5 bytes per pixel: 640*480 = 307200 luminance bytes plus 153600 for the
        // interleaved colour plane, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 0x80);
        // A null text gives a frame with no code, used to check that such frames are ignored.
        BitMatrix qrCode = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Dark modules are written as 0, and everything else, including the area beyond
                // the 400x400 code, as 0xFF white.
                frame[y * 640 + x] = qrCode != null && x < 400 && y < 400 && qrCode.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        return frame;
    }

    @Test
    public void qrCodeFromTheCameraReachesThePageEscaped() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        WebPage page = new WebPage();
        page.ask("bnbApp://openQrCode");
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertEquals(QrReaderActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<QrReaderActivity> controller = Robolectric.buildActivity(QrReaderActivity.class, started.intent).setup();
        QrReaderActivity reader = controller.get();
        SurfaceView preview = (SurfaceView) ((ViewGroup) reader.findViewById(android.R.id.content)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Fires surfaceCreated on every callback registered with the fake holder, the reader among
        // them; because setup has already opened the camera, this starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The camera is read from the reader's private field so the test can drive its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(reader, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());

        shadowOf(camera).invokePreviewCallback(frameOf(null));
        assertFalse(reader.isFinishing());

        // The text holds a quote and a percent sign to test escaping: in the page's call the quote
        // becomes \' and % becomes \x25.
        shadowOf(camera).invokePreviewCallback(frameOf("it's 100% ok"));
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        shadowOf(page.activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        assertEquals("javascript:readQrCode('it\\'s 100\\x25 ok');", shadowOf(page.webView).getLastLoadedUrl());
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void withoutGrantsNoReaderStarts() {
        WebPage page = new WebPage();
        // No grants are given here, so openQrCode starts nothing and the page keeps its start URL.
        page.ask("bnbApp://openQrCode");
        assertNull(shadowOf(page.activity).getNextStartedActivity());
        assertEquals("https://app.example/", shadowOf(page.webView).getLastLoadedUrl());
    }
}
