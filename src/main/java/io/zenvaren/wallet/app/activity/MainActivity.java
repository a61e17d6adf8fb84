/*
 * Hosts the app's web pages in a WebView and links them to native features. Page navigations to
 * the bnbApp/bnbapp scheme are caught and sent, by host name, to native actions: fingerprint
 * checks, QR scanning, Kakao login and logout, sharing, pull-to-refresh toggles and closing.
 * Results go back to the page by loading javascript: URLs that call named page functions. A
 * WebView file-chooser callback waits in mFilePathCallback until onActivityResult or a permission
 * denial answers it. Fingerprint auth generates a keystore key, starts an AES/CBC cipher with it
 * and runs a FingerprintHandler that reports through readAuth, while the guide overlay marks a
 * running scan.
 */
package io.zenvaren.wallet.app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Message;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;

import io.zenvaren.wallet.app.BackPressCloseHandler;
import io.zenvaren.wallet.app.EACApplication;
import io.zenvaren.wallet.app.R;
import io.zenvaren.wallet.app.activity.base.BindActivity;
import io.zenvaren.wallet.app.databinding.ActivityMainBinding;
import io.zenvaren.wallet.app.utils.Preferences;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class MainActivity extends BindActivity<ActivityMainBinding> {

    /**
     * Alias under which generateKey stores the key and cipherInit reads it back, so both must use
     * this same value.
     */
    private static final String KEY_NAME = "eac";
    /**
     * Request codes that onActivityResult uses to tell the three launched activities apart, so
     * each value must differ from the others.
     */
    private static final int REQUEST_ALBUM_ACTION_PICK = 5001;
    private static final int REQUEST_QR_CODE = 8001;
    private static final int REQUEST_LOGIN_KAKAO = 9001;
    /**
     * Name of the file in the app's external files dir that the camera writes to. The same name is
     * reused, so each capture overwrites the last one.
     */
    public static final String TEMP_PROFILE_IMG_NAME = "temp_profile.jpg";

    private WebSettings mWebSettings = null;

    private BackPressCloseHandler mBackPressCloseHandler;

    /**
     * Pending answer for the page's file input. It is set in onShowFileChooser and cleared once it
     * gets a result or null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    /**
     * The keystore, key generator, cipher and crypto object are filled by generateKey and
     * cipherInit on each auth request. mFingerprintHandler is non-null from the start of a scan
     * until fingerPrintCancel drops it or a newer scan replaces it.
     */
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;
    private Cipher mCipher;
    private FingerprintManager mFingerprintManager;
    private FingerprintManager.CryptoObject mCryptoObject;
    private KeyguardManager mKeyguardManager;
    private FingerprintHandler mFingerprintHandler;

    /**
     * Makes appStart run on the first finished page load only, not on each later navigation.
     */
    private boolean mCheckAppStart = false;

    /**
     * Where the camera was told to save its photo. It is used as the result when the camera
     * returns no data intent.
     */
    private Uri mCameraImageUri = null;


    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * The web content is gated on the permission notice. It loads at once if the stored flag is
     * set, otherwise only after the confirm button sets it.
     */
    protected void initView() {
        mBackPressCloseHandler = new BackPressCloseHandler(this);

        setUIEventListener();

        if (Preferences.getPermissionNotice()) {
            mBinding.layoutPermission.setVisibility(View.GONE);
            loadWeb("https://app.example/");
        } else {
            mBinding.layoutPermission.setVisibility(View.VISIBLE);

        }
    }

    private void setUIEventListener() {
        // Reload is fired and the spinner is stopped at once, so the spinner does not follow the
        // page load.
        mBinding.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mBinding.webView.reload();
                mBinding.swipeRefresh.setRefreshing(false);
            }
        });

        // Cancelling nulls mFingerprintHandler, so the error callback that follows the cancel
        // sends "N" to the page and hides the guide. Below M no scan can be running.
        mBinding.textCancle.setOnClickListener(v -> {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerPrintCancel();
            }
        });

        // An empty listener makes the overlay consume taps, so they do not reach the WebView
        // underneath.
        mBinding.layoutFingerPrintGuide.setOnClickListener(v -> {});
        // Storing the flag skips the notice on later starts, then loads the page as initView
        // would.
        mBinding.permissionLayout.btnPermissionConfirm.setOnClickListener(v -> {
            Preferences.setPermissionNotice(true);
            mBinding.layoutPermission.setVisibility(View.GONE);
            loadWeb("https://app.example/");
        });
    }

    // WebView 시작
    private void loadWeb(String homeUrl){
        // All settings and both clients are set before loadUrl, so the first page already uses
        // them and the bridge is active from the start.
        mWebSettings = mBinding.webView.getSettings();
        // 자바스크립트 실행 가능 하도록 설정
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // No cache: each load goes to the network.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setAllowFileAccess(false);
        mBinding.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mBinding.webView.setScrollbarFadingEnabled(true);

        // Hardware layer from KitKat on, software layer on older versions.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mBinding.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        else {
            mBinding.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Mixed-content mode and the third-party cookie switch exist only from Lollipop. With
        // NEVER_ALLOW, HTTPS pages do not load HTTP subresources.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mBinding.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            cookieManager.setAcceptThirdPartyCookies(mBinding.webView, true);
        }

        mBinding.webView.setWebViewClient(new CustomWebViewClient());
        mBinding.webView.setWebChromeClient(new CustomWebChromeClient());
        mBinding.webView.loadUrl(homeUrl);
    }

    /**
     * Catches bridge URLs so they never load as pages. Any other URL goes to the default handling.
     */
    class CustomWebViewClient extends WebViewClient {

        /**
         * The String form of this callback is used by older WebView versions, and the
         * WebResourceRequest form below by newer ones. Both must route bridge URLs the same way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Log.e("@@@URL", "url : " + url );
            if (url != null && url.startsWith("bnbApp://") || url.startsWith("bnbapp://")) {
                setInterface(view, Uri.parse(url));
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            Log.e("@@@URL", "url : " + url );
            // Both scheme spellings are matched. Returning true stops the WebView from navigating
            // to the bridge URL.
            if (url != null && (url.startsWith("bnbApp://") || url.startsWith("bnbapp://"))) {
                setInterface(view, Uri.parse(url));
                return true;
            }

            return super.shouldOverrideUrlLoading(view, request);
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The flag is set before appStart, so the javascript: load that appStart starts cannot
            // trigger it again.
            if(!mCheckAppStart){
                mCheckAppStart = true;
                appStart();
            }
            super.onPageFinished(view, url);
        }

        // host에 따라 앱 기능을 실행
        private void setInterface(WebView view, Uri uri) {
            // The host part of the bridge URL picks the action. Hosts not listed here do nothing.
            switch (uri.getHost()) {
                // Only reports whether fingerprint auth is possible, via biometric(): "Y", "N", or
                // "F" below M, where the APIs are missing.
                case "biometric":
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        initBiometric();
                    } else {
                        biometric("F");
                    }
                    break;
                // Runs a real fingerprint scan. The outcome comes back through readAuth, or "F"
                // below M.
                case "auth":
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        checkBiometric();
                    } else {
                        biometric("F");
                    }
                    break;
                case "openQrCode":
                    // From M on, camera and storage need runtime grants. Without them the listener
                    // starts the scanner once they are granted. Below M, install-time grants are
                    // enough. The scan value returns in onActivityResult under REQUEST_QR_CODE.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!hasPermission(new String[] { Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                            TedPermission.with(EACApplication.getCurrentActivity())
                                    .setPermissionListener(mQRCodePermissionListener)
                                    .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .check();
                        } else {
                            // 권한이 있는 상태
                            QrReaderActivity.startActivity(MainActivity.this, REQUEST_QR_CODE);
                        }
                    } else {
                        QrReaderActivity.startActivity(MainActivity.this, REQUEST_QR_CODE);

                    }
                    break;
                case "readVersion":
                    // The version sent is a fixed string here, not read from the package info.
                    readVersion("1.0.2");
                    break;
                case "kakao":
                    // The logout result is not awaited; its callback is empty. The login screen
                    // opens right away, and its result returns under REQUEST_LOGIN_KAKAO with the
                    // type string choosing the flow.
                    kakaoLogout();
                    SnsKakaoLoginActivity.startActivity(MainActivity.this, "type_kakao", REQUEST_LOGIN_KAKAO);
                    break;
                case "account_kakao":
                    kakaoLogout();
                    SnsKakaoLoginActivity.startActivity(MainActivity.this, "type_kakao_account", REQUEST_LOGIN_KAKAO);
                    break;
                case "logout":
                    kakaoLogout();
                    break;
                case "close":
                    finish();
                    break;
                case "pushId":
                    // Sends the stored push token with the OS code "A".
                    readPushId(Preferences.getPushToken(), "A");
                    break;
                case "share":
                    // A missing shareText parameter gives a null text extra. The chooser lets the
                    // user pick the target app.
                    String shareText = uri.getQueryParameter("shareText");
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.share_title));
                    startActivity(chooser);
                    break;
                case "dragOn":
                    // Lets the page turn the pull-to-refresh gesture on or off.
                    mBinding.swipeRefresh.setEnabled(true);
                    break;
                case "dragOff":
                    mBinding.swipeRefresh.setEnabled(false);
                    break;
            }
        }
    }

    class CustomWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }


        /**
         * Hands the same WebView back through the transport, so content meant for a new window
         * loads in the current view, with the listed settings turned on for it.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {

            WebSettings settings = view.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setAllowContentAccess(true);

            view.setWebChromeClient(this);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(view);
            resultMsg.sendToTarget();
            return false;
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A chooser still waiting is answered with null first, so only one callback is ever
            // pending.
            if(mFilePathCallback != null){
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }

            mFilePathCallback = filePathCallback;

            // Returning true tells the WebView the app will answer filePathCallback later. It is
            // answered by onActivityResult or clearCameraCallback.
            openAlbumActivity();
            return true;
        }
    }

    // 기기의 이전버튼을 눌렀을때
    public void onBackPressed() {
        // Back goes, in order, to the permission notice (exit), then the fingerprint guide (cancel
        // the scan and hide it), then web history, then the close handler.
        if(mBinding.layoutPermission.getVisibility() == View.VISIBLE){
            finish();
        } else if(mBinding.layoutFingerPrintGuide.getVisibility() == View.VISIBLE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerPrintCancel();
            }
            mBinding.layoutFingerPrintGuide.setVisibility(View.GONE);
        } else if (mBinding.webView != null && mBinding.webView.canGoBack()) {
            mBinding.webView.goBack();
        }else{
            mBackPressCloseHandler.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A scan does not outlive the foreground. Leaving the activity cancels it and hides the
        // guide.
        if (mBinding.layoutFingerPrintGuide.getVisibility() == View.VISIBLE){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerPrintCancel();
            }
            mBinding.layoutFingerPrintGuide.setVisibility(View.GONE);
        }
    }

    /**
     * On a grant the scanner starts. A denial does nothing, so the page gets no readQrCode call.
     */
    public PermissionListener mQRCodePermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            QrReaderActivity.startActivity(MainActivity.this, REQUEST_QR_CODE);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    /**
     * A denial answers the pending file callback with null, so the page's file input is not left
     * waiting.
     */
    public PermissionListener mAlbumPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openAlbumActivity();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            clearCameraCallback();
        }
    };


    /**
     * Shows a chooser with the gallery picker and a camera capture as an extra initial choice.
     * Without all three permissions it asks for them instead, and mAlbumPermissionListener calls
     * back into this method once they are granted.
     */
    private void openAlbumActivity(){
        String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (hasPermission(permissions)) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(getExternalFilesDir(null), TEMP_PROFILE_IMG_NAME);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mCameraImageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
            } else {
                mCameraImageUri = Uri.fromFile(file);
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraImageUri);

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType(MediaStore.Images.Media.CONTENT_TYPE);
            photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            Intent chooserIntent = Intent.createChooser(photoPickerIntent, "");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{cameraIntent});

            startActivityForResult(chooserIntent, REQUEST_ALBUM_ACTION_PICK);
        } else {
            TedPermission.with(this)
                    .setPermissionListener(mAlbumPermissionListener)
                    .setPermissions(permissions)
                    .check();
        }
    }

    private void clearCameraCallback(){
        if(mFilePathCallback != null){
            mFilePathCallback.onReceiveValue(null);
            mFilePathCallback = null;
        }
    }

    public boolean hasPermission(String[] permissions) {
        boolean isAllGranted = true;
        for (String permission : permissions) {
            int permissionCheck = ActivityCompat.checkSelfPermission(this, permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        return isAllGranted;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For an album or camera result, a pending callback gets the chosen URIs. Any result other
        // than RESULT_OK gets null.
        if (requestCode == REQUEST_ALBUM_ACTION_PICK) {
            if (resultCode == RESULT_OK) {
                // No callback is waiting, for example after it was already cleared, so there is
                // nothing to answer.
                if (mFilePathCallback == null) {
                    return;
                }

                Intent resultIntent = data;
                // A camera capture with EXTRA_OUTPUT can return no data intent, so one is built
                // around mCameraImageUri. A gallery pick returns an intent that carries the picked
                // image's URI.
                if (resultIntent == null) {
                    resultIntent = new Intent();
                    resultIntent.setData(mCameraImageUri);
                }
                // parseResult turns the intent's data into the URI array. The callback is dropped
                // afterwards so it is answered only once.
                mFilePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, resultIntent));
                mFilePathCallback = null;
            } else {
                clearCameraCallback();
            }
        } else if(requestCode == REQUEST_QR_CODE && resultCode == RESULT_OK) {
            // The scanner returns its text under "read_qr_value".
            if (data != null && data.getExtras() != null) {
                readQrCode(data.getExtras().getString("read_qr_value"));
            }
        } else if(requestCode == REQUEST_LOGIN_KAKAO && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // Each missing extra becomes "", so the page always gets five string arguments.
                kakaoLogin("A"
                        , data.getExtras().getString("arg_sns_id", "")
                        , data.getExtras().getString("arg_sns_user_name", "")
                        , data.getExtras().getString("arg_sns_user_email", "")
                        , data.getExtras().getString("arg_sns_userr_profile_img", ""));
            }

        }
    }

    /**
     * Starts a Kakao session logout. The completion callback is empty, so the result is ignored.
     */
    private void kakaoLogout(){
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {

            }
        });
    }

    // 자바스크립트 문자열 리터럴 안에 넣을 값을 이스케이프
    private static String escapeJs(String value) {
        // Returns null for null input. Concatenated into a script, that becomes the text null
        // inside the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added by later replaces are not doubled
        // again. Example: it's becomes it\'s, and 50% becomes 50\x25, which keeps the percent sign
        // from being read as a URL escape in the javascript: URL.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n")
                .replace("\r", "\\r").replace("%", "\\x25");
    }

    // 웹뷰에 결과값 전송하기
    public void readQrCode(String validData) {
        // The scanned text is escaped so quotes or line breaks in it cannot end the string literal
        // early.
        mBinding.webView.loadUrl("javascript:readQrCode('" + escapeJs(validData) + "');");
    }

    public void readPushId(String id, String phoneOs) {
        Log.e("@@@TAG", "registrationId : " + id );
        // Calls the page's readPushId with the token and OS code.
        mBinding.webView.loadUrl("javascript:readPushId('" + id + "', '" + phoneOs + "');");
    }

    public void readVersion(String version) {
        mBinding.webView.loadUrl("javascript:readVersion('" + version + "');");
    }

    /**
     * Sends the scan outcome: "Y" on success, "N" otherwise.
     */
    public void readAuth(String validData) {
        mBinding.webView.loadUrl("javascript:readAuth('" + validData + "');");
    }

    public void biometric(String validData) {
        // Sends the availability code from initBiometric or the bridge: "Y" usable, "N" blocked by
        // a setting, "F" no hardware or API too old.
        mBinding.webView.loadUrl("javascript:biometric('" + validData + "');");
    }

    // 카카오 소셜로그인 결과
    public void kakaoLogin(String errorCode, String validId, String validName, String validEmail, String profileImg) {
        Log.e("@@@TAG", "snsId : " + validId );
        // Every argument is escaped, so any field can hold quotes or line breaks.
        mBinding.webView.loadUrl("javascript:kakaoLogin('"+ escapeJs(errorCode) + "'," +
                "'" + escapeJs(validId) + "'," +
                "'" + escapeJs(validName) + "'," +
                "'" + escapeJs(validEmail) + "'," +
                "'" + escapeJs(profileImg) + "');");
    }


    public void appStart() {
        // Tells the page it is running inside the app. Called once, after the first page finishes.
        mBinding.webView.loadUrl("javascript:isAppCheck(true);");
    }

    /////////////////////////////////
    // 생체인증
    /////////////////////////////////

    private void initBiometric(){
        // The system services are fetched once and cached for later calls. Checks run in order:
        // hardware, permission, secure lock screen, enrolled fingerprints. The first failure is
        // reported. Example: hardware is present but no lock screen is set, so the user sees a
        // toast and the page gets "N", and enrollment is never checked.
        if (mFingerprintManager == null) {
            mFingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
        }
        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        }

        if (mFingerprintManager != null && mFingerprintManager.isHardwareDetected()) {
            if (!hasPermission(new String[]{ Manifest.permission.USE_FINGERPRINT })) {
                Toast.makeText(this, "지문사용을 허용해 주세요.", Toast.LENGTH_SHORT).show();
                biometric("N"); // 지문사용을 허용해 주세요.
            } else if (!mKeyguardManager.isKeyguardSecure()) {
                Toast.makeText(this, "잠금화면을 설정해 주세요.", Toast.LENGTH_SHORT).show();
                biometric("N"); // 잠금화면을 설정해 주세요.
            } else if (!mFingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(this, "등록된 지문이 없습니다.", Toast.LENGTH_SHORT).show();
                biometric("N"); // 등록된 지문이 없습니다.
            } else {
                biometric("Y"); // 지문사용 가능
            }
        } else {
            Toast.makeText(this, "지문을 사용할 수 없는 디바이스 입니다.", Toast.LENGTH_SHORT).show();
            biometric("F"); // 지문을 사용할 수 없는 디바이스 입니다.
        }
    }

    private void fingerPrintCancel() {
        // Dropping the handler after cancelling makes the handler's own null check let the ensuing
        // error callback through, so a user cancel still sends "N".
        if(mFingerprintHandler != null) {
            mFingerprintHandler.stopFingerAuth();
            mFingerprintHandler = null;
        }
    }


    /**
     * Runs the same checks as initBiometric with early returns, then creates a key and cipher and
     * starts a scan.
     */
    private void checkBiometric(){
        if (mFingerprintManager == null) {
            mFingerprintManager = (FingerprintManager) this.getSystemService(Context.FINGERPRINT_SERVICE);
        }

        if (mKeyguardManager == null) {
            mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        }

        if (mFingerprintManager == null || !mFingerprintManager.isHardwareDetected()) {
            Toast.makeText(this, "지문을 사용할 수 없는 디바이스 입니다.", Toast.LENGTH_SHORT).show();
            biometric("F"); // 지문을 사용할 수 없는 디바이스 입니다.
            return;
        }

        if (!hasPermission(new String[]{ Manifest.permission.USE_FINGERPRINT })) {
            Toast.makeText(this, "지문사용을 허용해 주세요.", Toast.LENGTH_SHORT).show();
            biometric("N"); // 지문사용을 허용해 주세요.
            return;
        }
        if (!mKeyguardManager.isKeyguardSecure()) {
            Toast.makeText(this, "잠금화면을 설정해 주세요.", Toast.LENGTH_SHORT).show();
            biometric("N"); // 잠금화면을 설정해 주세요.
            return;
        }

        // 지문이 안드로이드 시스템에 등록되어 있는가
        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            Toast.makeText(this, "등록된 지문이 없습니다.", Toast.LENGTH_SHORT).show();
            biometric("N"); // 등록된 지문이 없습니다.
            return;
        }

        // A new key is generated under the same alias on each auth request.
        generateKey();
        // When cipherInit returns false because the key was invalidated, no scan starts and the
        // guide stays hidden.
        if (cipherInit()) {
            mCryptoObject = new FingerprintManager.CryptoObject(mCipher);
            // The earlier scan is cancelled before the new handler is stored. Its late error
            // callback then sees a non-null mFingerprintHandler and is ignored.
            if(mFingerprintHandler != null) {
                mFingerprintHandler.stopFingerAuth();
                mFingerprintHandler = null;
            }
            mFingerprintHandler = new FingerprintHandler(this);
            mFingerprintHandler.startAuth(mFingerprintManager, mCryptoObject);
            // The visible guide marks a running scan for onBackPressed and onPause.
            mBinding.layoutFingerPrintGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs mKeyStore from generateKey. Returns false only when the key is permanently
     * invalidated, which the keystore does for auth-bound keys when fingerprints change. Any other
     * failure throws.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean cipherInit() {
        try {
            // The transformation must match the block mode and padding given in
            // KeyGenParameterSpec, or init fails with InvalidKeyException.
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey(KEY_NAME, null);
            mCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * @method 지문인증 키 생성
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void generateKey() {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new RuntimeException("Failed to get KeyGenerator instance", e);
        }
        try {
            mKeyStore.load(null);
            // setUserAuthenticationRequired(true) binds each use of the cipher to user auth, which
            // the fingerprint scan gives through the CryptoObject. It is also what lets the key be
            // invalidated, the case cipherInit reports as false.
            mKeyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(true).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
            mKeyGenerator.generateKey();
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | CertificateException
                | IOException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * @desc 지문인식 핸들러
     */
    @TargetApi(Build.VERSION_CODES.M)
    public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

        /**
         * A new signal is made for each scan. stopFingerAuth cancels it, and onAuthenticationError
         * checks it.
         */
        CancellationSignal cancellationSignal;
        /**
         * Used only to look up the notification sound on success.
         */
        private Context context;

        // Constructor
        public FingerprintHandler(Context context) {
            this.context = context;
        }

        /**
         * Flags 0 and a null handler, so the callbacks arrive on the main thread, where they can
         * touch views.
         */
        public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject crypto) {
            cancellationSignal = new CancellationSignal();
            manager.authenticate(crypto, cancellationSignal, 0, this, null);
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            // Cancelling a scan also ends here. Only a scan stopped by fingerPrintCancel answers;
            // after update, or once a newer scan replaced this one, the page has its answer.
            if (cancellationSignal.isCanceled() && mFingerprintHandler != null) {
                return;
            }
            update("인증 에러 발생" + errString, false);
        }

        /**
         * A single failed touch reports "N" and ends the scan through update.
         */
        @Override
        public void onAuthenticationFailed() {
            update("인증 실패", false);
        }

        /**
         * Help hints are treated as failures too, so they also end the scan with "N".
         */
        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            update("Error: " + helpString, false);
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            update("앱 접근이 허용되었습니다.", true);
        }

        /**
         * The guard skips a second cancel once a scan has already been cancelled.
         */
        public void stopFingerAuth() {
            if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
        }

        /**
         * Each outcome shows a toast, sends one readAuth answer, hides the guide and cancels the
         * signal. Only success plays the notification sound.
         */
        private void update(String message, boolean success) {
            if(!success) {
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                readAuth("N");
            } else {
                Toast.makeText(MainActivity.this, "지문인증 성공", Toast.LENGTH_SHORT).show();
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(context, notification);
                r.play();

                readAuth("Y");
            }
            mBinding.layoutFingerPrintGuide.setVisibility(View.GONE);

            // Cancelling after a failure raises an error callback with the signal cancelled.
            // mFingerprintHandler is still set at that point, so that callback returns early and
            // the page gets one "N", not two.
            stopFingerAuth();
        }
    }
}
