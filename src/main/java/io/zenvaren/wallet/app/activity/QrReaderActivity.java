/*
 * Ties the camera's lifetime to resume and pause, and its preview to the surface. The preview
 * starts only once the camera is open and the surface exists, and whichever of the two comes
 * second calls startPreview. Each preview frame is decoded as a QR code. The first success stops
 * further frames and finishes with the text, while frames without a code are ignored.
 */
package io.zenvaren.wallet.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and reads QR codes from its frames. The first code read is returned
 * to the caller as the extra "read_qr_value".
 */
public class QrReaderActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private final QRCodeReader mQRCodeReader = new QRCodeReader();
    private SurfaceView mSurfaceView;
    /**
     * Tracks the surface across pause and resume, because the surface can outlive a paused camera
     * and onResume must know whether to start the preview at once.
     */
    private boolean mSurfaceCreated = false;
    private Camera mCamera;
    /**
     * Read once for each camera that is opened; onPreviewFrame takes the frame's width and height
     * from it.
     */
    private Camera.Size mPreviewSize;

    public static void startActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QrReaderActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.getHolder().addCallback(this);
        setContentView(mSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        if (mSurfaceCreated) {
            startPreview();
        }
    }

    // 화면을 벗어나면 카메라를 놓아준다.
    @Override
    protected void onPause() {
        super.onPause();
        // Detaches this activity from frames before the camera is released, and mCamera is nulled
        // so surfaceCreated will not start a preview on the released camera.
        mCamera.setPreviewCallback(null);
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceCreated = true;
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceCreated = false;
    }

    private void startPreview() {
        try {
            // The preview has to be attached to the surface holder before startPreview; an
            // IOException here is rethrown unchecked.
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
        } catch (IOException e) {
            throw new RuntimeException("Failed to show the camera preview", e);
        }
        mCamera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 미리보기 프레임(NV21)의 밝기 평면에서 QR코드를 찾는다.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            // decode throws ReaderException for a frame with no readable code. On success the
            // callback is removed first, so no later frame reports a second result.
            Result result = mQRCodeReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            camera.setPreviewCallback(null);
            setResult(RESULT_OK, new Intent().putExtra("read_qr_value", result.getText()));
            finish();
        } catch (ReaderException e) {
            // QR코드가 없는 프레임: 다음 프레임을 기다린다.
        } finally {
            // The reader is reset after every frame, hit or miss, so each decode starts without
            // state left over from the previous one.
            mQRCodeReader.reset();
        }
    }
}
