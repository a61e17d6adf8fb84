/*
 * Robolectric tests of the web page's file input. The test plays the web engine: it calls
 * onShowFileChooser, collects each answer, and then plays the chooser's result to check which URI
 * reaches the page. setUp grants camera and storage permissions and routes the engine's
 * parseResult to a stub.
 */
package io.zenvaren.wallet.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileUploadTest {

    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Holds one entry per callback call, in order; a null entry is an answer with no file.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    private WebPage page;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // FileProvider keeps its roots across tests; each test has its own files folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        page = new WebPage();
        // Plays the web engine's part of FileChooserParams.parseResult: a chosen file is the result's data.
        WebViewFactoryProvider.Statics engineStatics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Every factory method returns the statics stub, so
        // WebChromeClient.FileChooserParams.parseResult ends in the lambda above: RESULT_OK yields
        // the intent's data as a one-element array, and any other code yields null.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewFactoryProvider.class}, (proxy, method, args) -> engineStatics));
    }

    // Plays the web engine: the page's file input asks for a file.
    private ShadowActivity.IntentForResult chooseFile() {
        // Each answer the page gives is appended to answers, so the tests can count calls and
        // check their order.
        ValueCallback<Uri[]> callback = answers::add;
        WebChromeClient chromeClient = shadowOf(page.webView).getWebChromeClient();
        chromeClient.onShowFileChooser(page.webView, callback, null);
        // Returns the chooser the activity started, or null when it started none.
        return shadowOf(page.activity).getNextStartedActivityForResult();
    }

    @Test
    public void pickedImageOrCameraFileReachesThePage() {
        ShadowActivity.IntentForResult chooser = chooseFile();
        // The chooser wraps a gallery pick and offers the camera as its first initial intent; the
        // camera writes to a fixed temp file served through the app's FileProvider.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri cameraFile = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://io.zenvaren.wallet.app.fileprovider/external_files/temp_profile.jpg", cameraFile.toString());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, answers.get(0));

        chooser = chooseFile();
        // A RESULT_OK with no data intent is taken as a camera shot, so the page gets the camera's
        // output URI.
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {cameraFile}, answers.get(1));
    }

    @Test
    public void cancelNewerRequestAndDenialAnswerNull() {
        ShadowActivity.IntentForResult chooser = chooseFile();
        // Cancelling answers the request with null, once.
        shadowOf(page.activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));

        // The second request answers the first, still-open one with null, which raises the count
        // from 1 to 2.
        chooseFile();
        chooseFile();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));

        // With the grants denied no chooser starts: the open request from above and the new one
        // are both answered null, taking the count from 2 to 4.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        assertNull(chooseFile());
        assertEquals(4, answers.size());
        assertNull(answers.get(3));
    }
}
