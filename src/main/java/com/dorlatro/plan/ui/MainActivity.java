/*
 * Hosts the Flutter UI and supplies native features to it through the shared Flutter bridge.
 * onCreate registers EventBus subscribers, starts the push SDK, caches the engine as "MainEngine"
 * and requests storage and camera permissions; permissionCode then picks what a grant triggers. A
 * photo moves through onActivityResult in stages: camera (201) or gallery (202) result, crop
 * (204), upload, then an EventBus post that updateFileUrl forwards to Flutter's event sink.
 * onResume hands pending deep links and a stored WeChat code to Flutter, and ShareHandler shows
 * the share popup for message 1.
 */
package com.dorlatro.plan.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.dorlatro.plan.BaseApplication;
import com.dorlatro.plan.appdownload.AppDownloadManager;
import com.dorlatro.plan.appdownload.AppUpdateDialog;
import com.dorlatro.plan.appdownload.listener.DownloadProgressDialog;
import com.dorlatro.plan.config.CachePaths;
import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.upload.ImageUploader;
import com.dorlatro.plan.util.DeepLinkHandler;
import com.dorlatro.plan.util.DeviceInfo;
import com.dorlatro.plan.util.FileUtils;
import com.dorlatro.plan.util.ImagePicker;
import com.dorlatro.plan.util.PermissionUtils;
import com.dorlatro.plan.util.ToastHelper;
import com.dorlatro.plan.util.WeChatShare;
import com.opensource.svgaplayer_flutter.SvgaplayerFlutterPlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends FlutterActivity {
    public boolean canBack;
    private Activity mActivity;
    //拍摄的图片输出的uri
    public Uri photoOutputUri;
    //上传文件存放路径
    private String uploadImgPath;
    //拍照保存图片的文件路径
    private File cameraSavePath;
    //裁剪图片文件
    private File cutFile;
    /**
     * Base name for the camera output file; it is set to "headerImg" right before cameraSavePath
     * is built, giving "<filesDir>/headerImg.jpg".
     */
    private String fileName;
    public AppDownloadManager downloadManager;
    /**
     * Set by appUpdate and read by the grant path when permissionCode is 2.
     */
    public String downloadUrl;
    /**
     * A ShareHandler created in onCreate; posting a Message with what 1 and a Map in obj shows the
     * share popup.
     */
    public Handler handler;

    /**
     * i标记请求权限的请求码的
     */
    public int permissionCode = -1;
    /**
     * Assigned in configureFlutterEngine, which FlutterActivity calls while super.onCreate
     * attaches the engine.
     */
    public Flutter flutter;

    /**
     * 申请权限的回掉
     */
    PermissionUtils.PermissionCallback mPermissionGrant = new PermissionUtils.PermissionCallback() {
        // Handles grants for request code 100. permissionCode picks the follow-up: 0 opens the
        // photo dialog and 2 starts the app download. Any other value returns without resetting
        // it.
        @Override
        public void onPermissionGranted(int requestCode) {
            if (requestCode == 100) {
                if (permissionCode == 0) {
                    //如果是拍照
                    //将拍摄的照片保存到文件
                    fileName = "headerImg";
                    // onActivityResult reads this field back for request code 201, so it must be
                    // set before the camera starts.
                    cameraSavePath = new File(CachePaths.filesDir + File.separator + fileName + ".jpg");
                    photoOutputUri = ImagePicker.getInstance().getUriForFile(cameraSavePath, MainActivity.this);
                    ImagePicker.getInstance().showPhotoDialog(MainActivity.this, null, photoOutputUri);
                } else if (permissionCode == 2) {
                    //请求更新app权限
                    if (downloadManager == null) return;
                    downloadManager.download(downloadUrl, "演示app下载", "");
                } else {
                    return;
                }
                // Reset only after an action ran, so a later grant does not repeat the photo
                // dialog or the download.
                permissionCode = -1;
            } else {
                // Any request code other than 100 that reaches this callback shows the denial
                // toast.
                Toast.makeText(MainActivity.this, "权限被拒绝，某些功能将无法正常使用", Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The bridge is built on this engine, so it exists before plugins register and before any
        // later Flutter call.
        this.flutter = Flutter.getInstance(this, flutterEngine);
        MainActivity.registerCustomPlugin(flutterEngine);
    }

    /**
     * 给flutterEngine 注册插件的地方
     */
    private static void registerCustomPlugin(FlutterEngine flutterEngine) {
        //如果希望flutter 和native 有交互，可以使用flutterEngine 注册一些插件
        SvgaplayerFlutterPlugin.registerWith(() -> flutterEngine.getDartExecutor().getBinaryMessenger());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration enables the @Subscriber methods for "UPLOAD_PERSON_RESULT" and
        // "CLOSE_PAGE". onDestroy unregisters, including for a duplicate instance that finishes
        // just below.
        EventBus.getDefault().register(this);
        handler = new ShareHandler(this);
        if (this.flutter != null) {
            this.flutter.setActivity(this);
        }
        //处理激活重复创建实例
        if (!isTaskRoot() && (getIntent() != null)) {
            String action = getIntent().getAction();
            // A launcher start that is not the task root means the app's task already exists. This
            // extra copy finishes and returns before push setup, the download manager and the
            // permission request run.
            if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //更改状态栏背景
            Window window = getWindow();
            // setStatusBarColor exists only from API 21.
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        //个推推送
        PushManager.getInstance().initialize(this);
        // Forwards the push SDK's internal log lines to Logcat at error level under the tag
        // "PushManager".
        PushManager.getInstance().setDebugLogger(this, new IUserLoggerInterface() {
            @Override
            public void log(String message) {
                Log.e("PushManager", message);
            }
        });

        // Kept for permission checks, crop sizing and toasts in later callbacks.
        mActivity = this;

        //版本更新
        downloadManager = new AppDownloadManager(this);
        //所有权限申请
        requestPermission();

        // Stored under "MainEngine" in FlutterEngineCache so other code can reuse this engine by
        // that key. It runs last, after the early-return check.
        FlutterEngineCache.getInstance().put("MainEngine", getFlutterEngine());
    }

    /**
     * 申请权限
     */
    public void requestPermission() {
        //动态申请权限
        //读、写、相机
        PermissionUtils.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, mPermissionGrant);
    }

    /**
     * 根据requestcode回调 flutter
     */
    public void requestPermissionWithCode(int requestCode) {
        //获取内存卡存储权限 拍照权限
        boolean readGranted = PermissionUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, mActivity);
        boolean writeGranted = PermissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, mActivity);
        boolean cameraGranted = PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, mActivity);
        // When all three permissions are already granted, Flutter gets true at once without a
        // prompt. Otherwise the request uses the caller's code, and denials are reported from
        // onRequestPermissionsResult.
        if (readGranted && writeGranted && cameraGranted) {
            //如果有权限直接给予权限
            this.flutter.requestPermissionResult(true);
        } else {
            //申请获取内存卡存储权限 拍照权限
            PermissionUtils.requestPermissionsWithCode(this, new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            }, new PermissionUtils.PermissionCallback() {
                // This callback only reports true; a denial reaches Flutter through the
                // Flutter.REQUEST_PERMISSION_CODE branch of onRequestPermissionsResult.
                @Override
                public void onPermissionGranted(int requestCode) {
                    //权限回到
                    flutter.requestPermissionResult(true);
                }
            }, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> deniedPermissions = new ArrayList<>();
        // grantResults lines up with permissions index by index. For example, permissions [READ,
        // WRITE, CAMERA] with results [GRANTED, GRANTED, DENIED] leaves deniedPermissions holding
        // only CAMERA.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }
        // Code 100 repeats the permissionCode follow-up of mPermissionGrant, but only when nothing
        // was denied.
        if (requestCode == 100) {
            if (deniedPermissions.size() <= 0) {
                if (permissionCode == 0) {
                    //如果是拍照
                    //将拍摄的照片保存到文件
                    fileName = "headerImg";
                    cameraSavePath = new File(CachePaths.filesDir + File.separator + fileName + ".jpg");
                    photoOutputUri = ImagePicker.getInstance().getUriForFile(cameraSavePath, MainActivity.this);
                    ImagePicker.getInstance().showPhotoDialog(MainActivity.this, null, photoOutputUri);
                } else if (permissionCode == 2) {
                    if (downloadManager == null) return;
                    downloadManager.download(downloadUrl, "演示app下载", "");
                } else {
                    // A permissionCode other than 0 or 2 returns here and stays unchanged.
                    return;
                }
                permissionCode = -1;
            } else {
                Toast.makeText(MainActivity.this, "权限被拒绝，某些功能将无法使用", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == Flutter.REQUEST_PERMISSION_CODE) {
            //申请单个权限的情况
            if (deniedPermissions.size() > 0) {
                Toast.makeText(MainActivity.this, "权限被拒绝，某些功能将无法使用", Toast.LENGTH_SHORT).show();
            }
            // This code always reports to Flutter: true only when nothing was denied.
            flutter.requestPermissionResult(deniedPermissions.size() == 0);
        }
    }


    //截取图片
    private Intent cutForPhoto(Uri uri, boolean isFileUri) {
        try {
            // The handling crop app returns with request code 204, the code onActivityResult
            // starts it with.
            Intent intent = new Intent("com.android.camera.action.CROP");
            //设置裁剪
            if (isFileUri) {
                // Only the camera path sets isFileUri, so only its FileProvider URI gets the read
                // grant the cropping app needs.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            cutFile = new File(CachePaths.filesDir + File.separator + "cutcamera.jpg");
            // Deleting and recreating gives each crop an empty output file, so a previous crop is
            // not left in place.
            if (cutFile.exists()) {
                cutFile.delete();
            }
            cutFile.createNewFile();
            //初始化 uri
            Uri outputUri = Uri.fromFile(cutFile);
            //crop为true是设置在开启的intent中设置显示的view可以剪裁
            intent.putExtra("crop", true);
            // aspectX aspectY 是宽高的比例，这里设置正方形
            intent.putExtra("aspectX", 1);
            // A 1:1 aspect gives a square crop.
            intent.putExtra("aspectY", 1);
            //设置要裁剪的宽高
            intent.putExtra("outputX", DeviceInfo.getInstance().dpToPx(mActivity, 200.0F));
            // Both sides are 200dp converted to pixels for this device.
            intent.putExtra("outputY", DeviceInfo.getInstance().dpToPx(mActivity, 200.0F));
            //scale如果设置为true，则会按照原来的比例压缩图片
            intent.putExtra("scale", true);
            //如果设置为true，直接返回bitmap格式数据。此方法只适用于小图片
            intent.putExtra("return-data", false);

            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (outputUri != null) {
                // The cropped image is written to cutFile, which the 204 branch uploads;
                // return-data false keeps the bitmap out of the result intent.
                intent.putExtra("output", outputUri);
            }
            intent.putExtra("noFaceDetection", true); //no face detection
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when creating cutFile throws; the caller then passes null to
        // startActivityForResult.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When this call returns true, the result counts as consumed and none of the branches
        // below run.
        if (io.flutter.plugins.webviewflutter.f.a(this, requestCode, resultCode, data)) {
            return;
        }

        boolean isFileUri = false;
        // 201 is the camera result; the photo was written to cameraSavePath through
        // photoOutputUri.
        if (requestCode == 201 && resultCode == Activity.RESULT_OK) {
            //文件处理
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the path comes from cameraSavePath; below that it comes from the
                // encoded path of photoOutputUri.
                uploadImgPath = String.valueOf(cameraSavePath);
            } else {
                uploadImgPath = photoOutputUri.getEncodedPath();
            }
            //得到上传文件的 uri
            File file = new File(uploadImgPath);
            Uri imageUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the file is shared through FileProvider with authority
                // "<package>.provider", which must match the provider declared for the app. Older
                // versions pass a plain file URI.
                imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            isFileUri = true;

            Intent cutFileIntent = cutForPhoto(imageUri, isFileUri);
            startActivityForResult(cutFileIntent, 204);
        } else if (requestCode == 202 && resultCode == Activity.RESULT_OK) {
            // 202 is the gallery result. The picked content URI goes to the crop as it is, with
            // isFileUri false so no grant flag is added.
            Uri dataUri = data.getData();
            uploadImgPath = FileUtils.getPath(mActivity, dataUri);
            Intent cutFileIntent = cutForPhoto(dataUri, isFileUri);
            startActivityForResult(cutFileIntent, 204);
        } else if (requestCode == 204 && resultCode == Activity.RESULT_OK) {
            //请求上传接口 获取图片地址
            ImageUploader.getInstance().upload(cutFile, ImageUploader.uploadUrl, result -> {
                // Posted on "UPLOAD_PERSON_RESULT", so updateFileUrl receives the server response
                // through EventBus.
                EventBus.getDefault().post(result, "UPLOAD_PERSON_RESULT");
            });
        }
    }

    @Subscriber(tag = "UPLOAD_PERSON_RESULT")
    public void updateFileUrl(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A code of 0 means success. For {"code":0,"list":[{"filePath":"a/b.jpg"}]} the string
            // "a/b.jpg" is sent to Flutter; any other code shows the server's msg as a toast.
            if (json.optInt("code") == 0) {
                JSONObject uploadFilePathJson = json.optJSONArray("list").optJSONObject(0);
                String uploadFilePath = uploadFilePathJson.optString("filePath");
                // eventSink is null when Flutter is not listening, and the path is then dropped.
                if (flutter.eventSink != null) {
                    flutter.eventSink.success(uploadFilePath);
                }
            } else {
                ToastHelper.getInstance().showToast(mActivity, json.optString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A malformed response ends here with an upload-failed toast.
            ToastHelper.getInstance().showToast(mActivity, "上传失败");
        }
    }

    public void appUpdate(String params) {
        try {
            JSONObject json = new JSONObject(params);
            // optBoolean and optString default to false and "" for missing keys, so absent fields
            // mean no update, no forced update and an empty URL.
            boolean hasUpdate = json.optBoolean("hasUpdate");
            boolean needForceUpdate = json.optBoolean("needForceUpdate");
            this.downloadUrl = json.optString("downloadUrl");
            List<String> infoArr = new ArrayList<>();
            //infoArr
            JSONArray infoJson = json.optJSONArray("additionalInfo");
            // A missing additionalInfo array makes infoJson null; the exception from this loop is
            // caught at the end of the method and only logged.
            for (int i = 0; i < infoJson.length(); i++) {
                infoArr.add(infoJson.optString(i));
            }

            // An empty URL stops here with a toast even when hasUpdate is false.
            if (TextUtils.isEmpty(downloadUrl)) {
                ToastHelper.getInstance().showToast(mActivity, "下载地址错误");
                return;
            }

            if (hasUpdate) {
                DownloadProgressDialog progressDialog = new DownloadProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle("下载提示");
                progressDialog.setMessage("当前下载进度:");
                progressDialog.setCancelable(false);
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < infoArr.size(); i++) {
                    // Lines are joined with "\n" but without a trailing one: ["Fix A", "Fix B"]
                    // becomes "Fix A\nFix B".
                    buffer.append(i != infoArr.size() - 1 ? infoArr.get(i) + "\n" : infoArr.get(i));
                }
                AppUpdateDialog dialog = new AppUpdateDialog(this, buffer.toString());
                // A forced update hides the close button.
                dialog.setCloseVisibility(needForceUpdate ? View.GONE : View.VISIBLE);
                dialog.setListener(new AppUpdateDialog.UpdateListener() {
                    @Override
                    public void submitClick() {
                        // A URL containing ".apk" is downloaded in the app; anything else, such as
                        // a store link, is opened with ACTION_VIEW.
                        if (downloadUrl.contains(".apk")) {
                            progressDialog.show();
                            downloadManager.setProgressListener((current, total) -> {
                                progressDialog.setMax(total);
                                progressDialog.setProgress(current);
                                // The check on total != 0 keeps the dialog open on an initial
                                // 0-of-0 report; it closes once current reaches a nonzero total.
                                if (current == total && total != 0) {
                                    progressDialog.dismiss();
                                }
                            });
                            // permissionCode must be 2 before requestPermission, so the grant path
                            // starts the download rather than the photo dialog.
                            permissionCode = 2;
                            requestPermission();
                        } else {
                            //如果是包名形式直接前往应用商店
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(downloadUrl.trim()));
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void closeClick() {

                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            Log.e("dev, ", e.toString());
        }
    }

    /**
     * 关闭当前页面
     */
    @Subscriber(tag = "CLOSE_PAGE")
    public void closePage(String result) {
        //关闭页面
        if (BaseApplication.currentActivity == this) {
            // Only the activity currently in front (set in onResume, cleared in onPause) closes,
            // so other subscribed MainActivity instances stay open.
            MainActivity.this.finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent lets onResume see deep-link data carried by the new intent.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared only when it still points here, so a newer activity that already took the slot
        // keeps it.
        if (BaseApplication.currentActivity == this) {
            BaseApplication.currentActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Deep Link 跳转打开
        if (DeepLinkHandler.hasDeepLink(getIntent())) {
            DeepLinkHandler.openDeepLink(getIntent().getData(), this.flutter);
            // Clearing the data after opening keeps the same link from opening again on the next
            // resume.
            setIntent(getIntent().setData(null));
        }
        //当前处于的Activity信息
        BaseApplication.currentActivity = this;
        //通知flutter如果在微信登陆界面 微信授权跳转回来
        SharedPreferences sp = getSharedPreferences("weChatSave", MODE_PRIVATE);
        // A non-empty "accesstoken" in "weChatSave" is removed with a synchronous commit before it
        // goes to Flutter as "jumpBindWeChat", so each stored code is delivered once.
        String weChatCode = sp.getString("accesstoken", "");
        if (!TextUtils.isEmpty(weChatCode)) {
            try {
                SharedPreferences.Editor editor = getSharedPreferences("weChatSave", MODE_PRIVATE).edit();
                editor.clear();
                editor.commit();
                flutter.methodChannel.invokeMethod("jumpBindWeChat", weChatCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (downloadManager != null) {
            downloadManager.resume();
        }

        //创建 filesDir 文件夹
        File filesDirFolder = new File(CachePaths.filesDir);
        if (!filesDirFolder.exists()) {
            // The camera and crop files are created under CachePaths.filesDir, so that folder must
            // exist before those steps.
            filesDirFolder.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // downloadManager is null when onCreate returned early for a duplicate instance.
        if (downloadManager != null) downloadManager.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 分享
     */
    private class ShareHandler extends Handler {
        /**
         * The activity is read through this weak reference on each message.
         */
        private WeakReference<MainActivity> mainActivityWeakReference;

        public ShareHandler(MainActivity mainActivity) {
            this.mainActivityWeakReference = new WeakReference<>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = this.mainActivityWeakReference.get();
            if (msg != null) {
                switch (msg.what) {
                    // What 1 expects msg.obj to be a Map with String values under title, content,
                    // link, imageUrl, imgPathDefault and shareSource.
                    case 1:
                        Map shareParams = (Map) msg.obj;
                        String title = (String) shareParams.get("title");
                        String content = (String) shareParams.get("content");
                        String link = (String) shareParams.get("link");
                        String imageUrl = (String) shareParams.get("imageUrl");
                        String imgPathDefault = (String) shareParams.get("imgPathDefault");
                        String shareSource = (String) shareParams.get("shareSource");
                        // The popup is anchored to the first child of the content view, the root
                        // of the activity's layout.
                        View contentView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
                        WeChatShare.getInstance().showSharePopup(getApplicationContext(), contentView, title, content, link, imageUrl, imgPathDefault, shareSource);
                        break;
                }
            }
        }
    }

}
