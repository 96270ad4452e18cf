/*
 * Opens MqWebActivity directly through WebPages and exercises its WebView clients and title bar:
 * back navigation, special URL schemes, JavaScript confirm and prompt, the file chooser with and
 * without permissions, and the offline file cache. Robolectric's WebView shadow fakes the history,
 * hands back the installed clients and records loads and evaluated scripts. Camera, picker and
 * gallery answers are pushed back with receiveResult, which finds the pending request by its
 * intent.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.dorlatro.plan.config.CachePaths;
import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.ui.MqWebActivity;
import com.dorlatro.plan.util.FileUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPageBehaviourTest {

    /**
     * This runs before every test, so each test has the app started before it opens a page.
     */
    @Before
    public void startApp() {
        AppHarness.launch();
    }

    @Test
    public void titleBackGoesBackInHistoryElseTellsDartAndCloses() {
        MqWebActivity page = WebPages.open("https://h5.company.example/home");
        // The shadow reports history to go back to, so the title back button steps back in the
        // WebView and the page stays open.
        shadowOf(page.webView).setCanGoBack(true);
        page.findViewById(R.id.titleBack).performClick();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(page.isFinishing());

        // With no history left, the back handler, called directly here, sends WEB_BACK_CLICK to
        // Dart and finishes the activity.
        shadowOf(page.webView).setCanGoBack(false);
        page.disposeTitleBarBtn(R.id.titleBack);
        assertEquals(Flutter.WEB_BACK_CLICK, AppHarness.lastCallToDart(Flutter.channel).method);
        assertTrue(page.isFinishing());
    }

    @Test
    public void telDialsAndPaymentSchemesOpenTheirApps() {
        MqWebActivity page = WebPages.open("https://h5.company.example/home");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // A tel: link is taken over (true) and turned into an ACTION_DIAL intent with the same
        // data rather than loaded in the WebView.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "tel:10086"));
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page.webView, "weixin://wap/pay?prepay=1"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "https://h5.company.example/next"));
    }

    @Test
    public void aConfirmDialogWaitsForTheUsersAnswer() {
        MqWebActivity page = WebPages.open("https://h5.company.example/home");
        boolean[] answered = new boolean[1];
        // The receiver flips answered as soon as confirm or cancel is called on the result.
        android.webkit.JsResult result = new android.webkit.JsResult(r -> answered[0] = true);
        // The confirm is not answered during the call: the client returns false and answered stays
        // false.
        assertFalse(shadowOf(page.webView).getWebChromeClient().onJsConfirm(page.webView, "https://h5.company.example/home", "删除？", result));
        assertFalse(answered[0]);
    }

    @Test
    public void fileChooserOffersPhotoVideoOrFilesAndAnswersThePage() {
        MqWebActivity page = WebPages.open("https://h5.company.example/home");
        WebChromeClient chrome = shadowOf(page.webView).getWebChromeClient();
        // A one-element array lets the lambda hand back the Uri[] the page receives.
        Uri[][] answer = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> answer[0] = uris;

        // Without storage and camera permissions, the chooser answers at once with an empty array
        // and shows a permission toast.
        chrome.onShowFileChooser(page.webView, callback, accepting("image/*"));
        assertArrayEquals(new Uri[0], answer[0]);
        assertEquals("没有相关权限，无法开启这个功能，请开启权限。", ShadowToast.getTextOfLatestToast());

        // Once permissions are granted, an image request opens a dialog that offers the camera.
        AppHarness.grantStorageAndCamera();
        chrome.onShowFileChooser(page.webView, callback, accepting("image/*"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.cameraTxt));

        // A video request goes straight to the video capture intent, started for a result.
        chrome.onShowFileChooser(page.webView, callback, accepting("video/*"));
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // Any other type opens a picker with request code 206. The result sent back for an
        // ACTION_CHOOSER request reaches the callback as a one-element array holding the picked
        // Uri.
        chrome.onShowFileChooser(page.webView, callback, accepting("application/pdf"));
        assertEquals(206, shadowOf(page).getNextStartedActivityForResult().requestCode);
        Uri picked = Uri.parse("content://files/7");
        shadowOf(page).receiveResult(new Intent(Intent.ACTION_CHOOSER), Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answer[0]);
    }

    @Test
    public void offlineCacheServesFilesOnlyFromAValidHostDir() throws Exception {
        // The flutter app dir holds one folder per host, containing info.json and the assets under
        // their URL path. secret.js sits one level above that folder.
        File flutterDir = RuntimeEnvironment.getApplication().getDir("flutter", 0);
        File hostDir = new File(flutterDir, "h5.company.example");
        new File(hostDir, "js").mkdirs();
        FileUtils.writeBytes(new File(hostDir, "js/app.js").getPath(), "var a;".getBytes());
        FileUtils.writeBytes(new File(flutterDir, "secret.js").getPath(), "x".getBytes());
        FileUtils.writeBytes(new File(hostDir, "info.json").getPath(), "{\"version\":0}".getBytes());
        MqWebActivity page = WebPages.open("https://h5.company.example/home");
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        // With version 0 in info.json, app.js is not served from disk and the intercept gives
        // null.
        assertNull(client.shouldInterceptRequest(page.webView, "https://h5.company.example/js/app.js"));

        // After the version becomes 3 and checkCache runs again for the page URL, the same request
        // is served from the file.
        FileUtils.writeBytes(new File(hostDir, "info.json").getPath(), "{\"version\":3}".getBytes());
        page.webView.checkCache("https://h5.company.example/home");
        WebResourceResponse served = client.shouldInterceptRequest(page.webView, "https://h5.company.example/js/app.js");
        // The served file gets its MIME type from the .js extension and a wildcard CORS header.
        assertEquals("text/javascript", served.getMimeType());
        assertEquals("*", served.getResponseHeaders().get("Access-Control-Allow-Origin"));
        // A path whose .. would climb out of the host folder gives null, and so does a file that
        // does not exist.
        assertNull(client.shouldInterceptRequest(page.webView, "https://h5.company.example/../secret.js"));
        assertNull(client.shouldInterceptRequest(page.webView, "https://h5.company.example/js/missing.js"));
    }

    @Test
    public void partnerPagePhotoRequestSendsThePickedPhotoBack() throws Exception {
        MqWebActivity page = WebPages.open("https://m.partner-one.example/apply");
        AppHarness.grantStorageAndCamera();
        // The receiver records that the prompt result was completed.
        boolean[] confirmed = new boolean[1];
        JsPromptResult result = new JsPromptResult(new android.webkit.JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(android.webkit.JsResult r) {
                confirmed[0] = true;
            }
        });
        // The prompt text is a JSON request that names the native action. The client completes the
        // prompt at once and shows a photo sheet instead of a text prompt.
        shadowOf(page.webView).getWebChromeClient().onJsPrompt(page.webView, "https://m.partner-one.example/apply",
                "{\"nativeName\":\"common.photo.get\"}", "", result);
        assertTrue(confirmed[0]);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(sheet.findViewById(R.id.photoTxt));

        // A gallery is registered for the ACTION_PICK image intent so that tapping the photo
        // option has an activity to start.
        Intent album = new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Gallery";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(album, gallery);
        sheet.findViewById(R.id.photoTxt).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;

        File photo = new File(CachePaths.filesDir, "picked.png");
        FileUtils.writeBytes(photo.getPath(), JsApiTest.png());
        // The picked file comes back as a file Uri, and the page then gets a nativeCallJS script
        // carrying the common.photo.get.resp answer.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String script = shadowOf(page.webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("window.mutual.nativeCallJS(") && script.contains("common.photo.get.resp"));
    }

    /**
     * Builds chooser params that accept only the given MIME type in open mode, with no capture,
     * title, filename hint or intent.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }
}
