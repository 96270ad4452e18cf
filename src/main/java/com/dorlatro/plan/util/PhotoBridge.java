/*
 * Connects a web page shown in MqWebActivity to native photo picking. handleNativeCall takes the
 * page's JSON request, and "common.photo.get" starts a storage permission request. When permission
 * is granted, ImagePicker is asked to show its photo dialog with imageUri. The host must pass its
 * activity results to onActivityResult, which resolves a file path and hands it to
 * sendPhotoResult. That method Base64-encodes the image and calls window.mutual.nativeCallJS in
 * the WebView. The activity is held only through a WeakReference, so the bridge does not keep it
 * alive.
 */
package com.dorlatro.plan.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.dorlatro.plan.config.CachePaths;
import com.dorlatro.plan.ui.MqWebActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoBridge {

    public String channelName = "";
    private WeakReference<MqWebActivity> activityRef;
    /**
     * imageFile has a fixed name under CachePaths.filesDir, so every instance points at the same
     * file; imageUri is the URI ImagePicker builds for it.
     */
    Uri imageUri;//原图路径
    File imageFile;//原图

    public PhotoBridge(MqWebActivity activity, String channelName) {
        this.channelName = channelName;
        activityRef = new WeakReference<>(activity);
        imageFile = new File(CachePaths.filesDir + File.separator + "uploadPartnerImage.jpg");
        // 转换图片文件为Uri
        imageUri = ImagePicker.getInstance().getUriForFile(imageFile, activity);
    }

    /**
     * Host names are lowercased with Locale.ROOT, so the match ignores case and the device locale.
     * A subdomain needs the leading dot: "a.partner-one.example" matches, but
     * "xpartner-one.example" does not. An empty URL or a URL without a host returns false.
     */
    public static boolean isBridgeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        if (isHostOrSubdomain(host, "partner-one.example") || isHostOrSubdomain(host, "partner-two.example")) {
            return true;
        }
        return false;
    }

    private static boolean isHostOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    public void requestPhotoPermission() {
        PermissionUtils.requestPermissions(activityRef.get(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionCallback);
    }

    PermissionUtils.PermissionCallback permissionCallback = requestCode -> onPermissionResult(requestCode);

    /**
     * requestCode 100 is treated as granted and opens the photo dialog; any other value shows a
     * denial toast instead.
     */
    private void onPermissionResult(int requestCode) {
        if (requestCode == 100) {
            ImagePicker.getInstance().showPhotoDialog(activityRef.get(), null, imageUri);
        } else {
            Toast.makeText(activityRef.get(), "权限被拒绝，某些功能将无法正常使用", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Code 201 with RESULT_OK reads the fixed image file. On API 24 and up the path comes from
     * imageFile itself; below that it comes from imageUri's encoded path, which keeps any
     * percent-escapes. Code 202 resolves the returned data URI through FileUtils. Any other code
     * or result returns without sending anything.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String filePath = null;
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                filePath = String.valueOf(imageFile);
            } else {
                filePath = imageUri.getEncodedPath();
            }
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            filePath = FileUtils.getPath(activityRef.get(), data.getData());
        } else {
            return;
        }
        sendPhotoResult(filePath);
    }

    /**
     * parameter is spliced into the script unquoted, so it must already be a valid JavaScript
     * expression such as a JSON object. The script is also written to uploadPartnerImage.txt,
     * replacing its content. evaluateJavascript has to run on the UI thread.
     */
    public void sendToJs(WebView webView, String parameter) {
        StringBuilder script = new StringBuilder("window.mutual.nativeCallJS(");
        script.append(parameter).append(")");
        Log.e("PartnerUtils script", script.toString());
        FileUtils.writeBytes(CachePaths.filesDir + File.separator + "uploadPartnerImage.txt", script.toString().getBytes());
        webView.evaluateJavascript(script.toString(), new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.e("PartnerUtils", "evaluateJavascript onReceiveValue: " + value);
            }
        });
    }

    /**
     * Only nativeName "common.photo.get" triggers an action. Malformed JSON is printed and
     * otherwise ignored.
     */
    public void handleNativeCall(String parameter) {
        try {
            JSONObject jsonObject = new JSONObject(parameter);
            String nativeName = jsonObject.optString("nativeName", "");
            jsonObject.optString("parameter", "");
            if ("common.photo.get".equals(nativeName)) {
                requestPhotoPermission();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * encodeBase64 may return an empty string or null. The result is wrapped under callbackName
     * "common.photo.get.resp" so the page can match it to its request.
     */
    public void sendPhotoResult(String path) {
        String photoResult = BitmapUtils.encodeBase64(path);
        try {
            JSONObject jsonParam = new JSONObject()
                    .put("", photoResult);
            JSONObject callBack = new JSONObject()
                    .put("callbackName", "common.photo.get.resp")
                    .put("parameter", jsonParam);
            sendToJs(activityRef.get().webView, callBack.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
