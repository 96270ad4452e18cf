/*
 * Hosts an H5 page in a CacheWebView and links it to native features. onCreate injects routed
 * extras and builds a WebEntity if none arrived. It configures the WebView, sets session and
 * device cookies for trusted hosts, and loads the URL, normally with an isApp=true query flag. The
 * page reaches native code through EventBus tags and through the chrome client's JS prompt and
 * file chooser. Camera, video and file picks come back through onActivityResult to the stored
 * upload callback. Share data is kept per URL in shareCache and applied again whenever history
 * changes.
 */
package com.dorlatro.plan.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.dorlatro.plan.BaseApplication;
import com.dorlatro.plan.R;
import com.dorlatro.plan.config.CachePaths;
import com.dorlatro.plan.util.BitmapUtils;
import com.dorlatro.plan.util.ImagePicker;
import com.dorlatro.plan.util.DeviceInfo;
import com.dorlatro.plan.util.PermissionUtils;
import com.dorlatro.plan.util.PhotoBridge;
import com.dorlatro.plan.util.ShareReporter;
import com.dorlatro.plan.util.ToastHelper;
import com.dorlatro.plan.util.UserSession;
import com.dorlatro.plan.util.WebViewUtils;
import com.dorlatro.plan.util.WeChatShare;
import com.dorlatro.plan.entity.JsApiEntity;
import com.dorlatro.plan.entity.WebEntity;
import com.dorlatro.plan.ui.base.MqBaseActivity;
import com.dorlatro.plan.view.LodingView;
import com.dorlatro.plan.view.webview.CacheWebView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.flutter.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 通用h5页面
 */
@Route(path = "/index/main/MQWebActivity")
public class MqWebActivity extends MqBaseActivity {
    /**
     * Raw extras filled by the ARouter injector. handlePushData uses them only when no serialized
     * webEntity was passed.
     */
    String title;
    String h5url;
    String content;

    /**
     * The JUMP_MANAGE_MONEY event sets this. Once it is true, the title bar back button finishes
     * the activity instead of walking WebView history.
     */
    boolean isClosePage = false;

    // 加载链接地址
    public WebEntity webEntity;

    // 存储标题
    protected HashMap<String, String> mTitles;
    @BindView(R.id.frameLayout)
    FrameLayout mFrameLayout;
    @BindView(R.id.rl_container)
    LinearLayout mainLayout;
    @BindView(R.id.webView)
    public CacheWebView webView;
    @BindView(R.id.gif_loading)
    LodingView mGifLoading;

    /**
     * When true, init loads the URL unchanged. When false, init appends isApp=true, joined with &
     * if the URL already has a query and with ? if not.
     */
    boolean notCanAddIsApp;
    String prevUrl = "";
    String[] prevUrlArray = new String[]{
            "pages/product-detail/index",
            "pages/broker-finance/index",
            "pages/payment/index"};

    /**
     * Pending file chooser callback stored by onShowFileChooser. onActivityResult or the photo
     * dialog's cancel listener answers it and then sets it to null, so it is used once.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL; // above Android 5.0 回调
    /**
     * onCreate replaces this with a WebHandler. Share messages are posted to it from the
     * background download thread.
     */
    private Handler handler = new Handler();
    /**
     * Used only for pages that PhotoBridge.isBridgeUrl accepts. Their JS prompts and activity
     * results go here instead of the generic upload path.
     */
    PhotoBridge photoBridge;
    /**
     * Where the camera writes the photo. onActivityResult uses cameraSavePath on Android N and
     * later, and this URI's encoded path on earlier versions.
     */
    public Uri photoOutputUri;
    private File cameraSavePath; // 拍照保存路径
    private String uploadImgPath;

    /**
     * Share JSON keyed by page URL. doUpdateVisitedHistory looks up each history URL here to
     * decide whether the share button shows and which share data to apply.
     */
    HashMap<String, JSONObject> shareCache = new HashMap<>();
    /**
     * Last URL whose host trust set the cache mode. overrideUrlLoading compares each new URL's
     * trust against it, so the mode changes only when navigation crosses between trusted and
     * untrusted hosts.
     */
    private String cacheTypeUrl;

    // 处理分享消息
    private class WebHandler extends Handler {
        private WeakReference<MqWebActivity> weakReference;

        private WebHandler(MqWebActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        /**
         * Runs on the main thread for messages from disposeTitleBarBtn. Message 1 carries the
         * WebEntity once its images are ready: the waiting dialog closes, the share popup opens
         * with the entity's share fields and icon paths, and the share event is reported. Message
         * 2 follows a failed default icon download and only closes the dialog.
         */
        @Override
        public void handleMessage(Message msg) {
            // The activity passed to the share popup is read from the weak reference each time a
            // message is handled.
            MqWebActivity activity = weakReference.get();
            switch (msg.what) {
                case 1:
                    cancelWaitingDialog();
                    WebEntity entity = (WebEntity) msg.obj;
                    WeChatShare.getInstance().showSharePopup(activity, mainLayout, entity.getShareTitle(), entity.getShareDesc(), entity.buildShareUrl(), entity.getShareImage(), entity.defaultIconPath, entity.shareSource);
                    ShareReporter.reportWebEvent(entity.reportEventId, entity.reportReferer, entity.url, entity.reportEvent, entity.buildShareUrl());
                    break;
                case 2:
                    cancelWaitingDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mq_web_layout);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        );
        EventBus.getDefault().register(this);
        // Order matters here. inject must run before handlePushData, which reads the injected
        // extras. ButterKnife.bind must run before anything touches webView. photoBridge and the
        // cache check need webEntity, so both follow handlePushData. The settings are applied
        // before init loads the URL.
        ARouter.getInstance().inject(this);
        handlePushData();
        ButterKnife.bind(this);
        handler = new WebHandler(this);
        photoBridge = new PhotoBridge(this, webEntity.title);
        webView.checkCache(webEntity.getUrl());
        initWebViewSetting();
        init();

        // Seeds the cache mode tracker with the start URL, whose mode initWebViewSetting has
        // already chosen. The empty-tracker branch in overrideUrlLoading is therefore reached only
        // when that URL is empty.
        cacheTypeUrl = webEntity.url;
    }

    /**
     * Runs only when no serialized entity arrived. It builds one from the plain extras with
     * sharing enabled. h5url is URL-decoded, so escapes such as %3A and %2F in the extra become :
     * and /.
     */
    private void handlePushData() {
        if (webEntity == null) {
            webEntity = new WebEntity();
            webEntity.setTitle(title);
            webEntity.setShareEnabled(true);
            try {
                webEntity.setUrl(URLDecoder.decode(h5url, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            webEntity.setShareDesc(content);
        }
    }

    // 初始化
    private void init() {
        getTitleBar().setOverBack(true);
        mTitles = new HashMap<>();
        // Shows the share button and seeds shareCache with the entity's share fields. A
        // JSONException only skips the cache entry; the button stays visible.
        if (webEntity.isShareEnabled()) {
            getTitleBar().setRightImg(R.mipmap.share_black_img);
            try {
                JSONObject data = new JSONObject()
                        .put("imageUrl", webEntity.getShareImage())
                        .put("title", webEntity.getShareTitle())
                        .put("url", webEntity.buildShareUrl())
                        .put("content", webEntity.getShareDesc());
                // Kept under the URL that init loads below, the one the history callback reports.
                shareCache.put(notCanAddIsApp ? webEntity.getUrl() : webEntity.getUrl() + (webEntity.url.contains("?") ? "&isApp=true" : "?isApp=true"), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            getTitleBar().hideRightImg();
        }

        if (webEntity.isShowTitleBar()) {
            //显示标题就设标题
            getTitleBar().setCenterTitleText(webEntity.getTitle());
        }
        // With an empty URL, only a toast is shown. Nothing is loaded, and this method does not
        // show the loading animation.
        if (TextUtils.isEmpty(webEntity.getUrl())) {
            ToastHelper.getInstance().showToast(mContext, "未知错误，请稍后再试");
        } else {
            mGifLoading.setVisibility(View.VISIBLE);
            Log.d("url", webEntity.getUrl());
            // 先调一下 cookie
            if (notCanAddIsApp) {
                try {
                    setCookie(webEntity.getUrl());
                    String loadUrl = webEntity.getUrl();
                    webView.loadUrl(loadUrl);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, loadUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Example: a URL ending in /p loads as /p?isApp=true, and /p?a=1 loads as
                // /p?a=1&isApp=true.
                String url = webEntity.getUrl() + (webEntity.url.contains("?") ? "&isApp=true" : "?isApp=true");
                try {
                    setCookie(webEntity.getUrl());
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * WebView Setting
     */
    public void initWebViewSetting() {
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only a start URL that passes WebViewUtils.isTrustedHost gets the JsApiEntity interface
        // and the cache-first mode set below. Other pages get no interface and LOAD_DEFAULT.
        if (WebViewUtils.isTrustedHost(webEntity.getUrl())) {
            webView.setJavascriptInterface(new JsApiEntity(mContext));
        }
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        //支持多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        //设置默认编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        // 允许js自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 开启localStorage支持
        webView.getSettings().setDomStorageEnabled(true);

        //设置是否使用wideViewport这个属性控制webview是否支持屏幕显示的范围。
        //这个属性控制是否支持HTML的"viewport"标签
        webView.getSettings().setUseWideViewPort(true);

        // 禁止用户调整网页显示
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(false);
        //缓存
        webView.getSettings().setCacheMode(
                WebViewUtils.isTrustedHost(webEntity.getUrl()) ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        //加载网页图片
        webView.getSettings().setBlockNetworkImage(false);
        // 5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some HTTP subresources, as the WebView
            // decides.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // For bridge pages, a fixed token is appended to the existing user agent after a space.
        if (PhotoBridge.isBridgeUrl(webEntity.getUrl())) {
            //添加ua标识
            webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + "MerchmAppH5");
        }

    }

    /**
     * Handles title bar clicks. Back walks WebView history unless isClosePage is set. It posts
     * WEB_BACK_CLICK and finishes only when no history is left. The right image starts sharing.
     */
    @Override
    public void disposeTitleBarBtn(int type) {
        if (type == R.id.titleBack) {
            if (isClosePage) {
                finish();
                return;
            }
            //监听返回事件
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                EventBus.getDefault().post("", "WEB_BACK_CLICK");
                finish();
            }

        } else if (type == R.id.rightImg) {
            // 判断以下得分享地址是否有值，没有则赋值默认地址
            String url = webEntity.imageUrl;
            // A missing share image falls back to a fixed default image URL.
            if (TextUtils.isEmpty(url)) {
                url = "https://pics.example/images/202002291582947805677.png";
            }
            showWaitingDialog();
            // A value that does not start with http is treated as ready to use. The entity is
            // posted to the handler at once, with no download.
            if (!url.startsWith("http")){
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = webEntity;
                if (null != handler) {
                    handler.sendMessage(msg);
                }
                return;
            }
            final String finalUrl = url;
            // The downloads run off the main thread and save the fixed default icon and the share
            // image under fixed file names. Only the default icon's result decides the outcome: if
            // it succeeds, message 1 shares using whatever path came back for the share image; if
            // it fails, message 2 just closes the waiting dialog.
            new Thread(() -> {
                String icon = BitmapUtils.downloadFile("https://pics.example/images/202002291582947805677.png", "/oyyShowMQIconDefault.png");
                String filePath = BitmapUtils.downloadFile(finalUrl, "/oyyShowMQIcon.png");
                if (null!=icon){
                    webEntity.setShareImage(filePath);
                    webEntity.defaultIconPath=icon;
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = webEntity;
                    if (null != handler) {
                        handler.sendMessage(msg);
                    }
                }else {
                    handler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    /**
     * Bridge pages hand every result to PhotoBridge. Otherwise the result answers the pending file
     * chooser callback, but only for request codes 201, 202, 205 and 206.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri[] results = null;
        if (PhotoBridge.isBridgeUrl(webView.getUrl())) {
            photoBridge.onActivityResult(requestCode, resultCode, data);
        } else {


            // When nothing is pending or the request code is unrelated, this returns without
            // answering or clearing the callback.
            if (null == uploadMessageAboveL) {
                return;
            } else if (requestCode != 201 && requestCode != 202
                    && requestCode != 205 && requestCode != 206) {
                return;
            }


            // 201 拍照，205 录像，206 选择文件
            Uri result = null;
            // 201 is the camera. The photo file is known in advance, so the returned intent is not
            // read. On N and later, a FileProvider URI with authority package name plus .provider
            // is built from cameraSavePath; earlier versions use a file URI from photoOutputUri's
            // path.
            if (requestCode == 201 && resultCode == RESULT_OK) {
                //7.0中相机获取到的图片路径不同
                if (resultCode == RESULT_OK) {
                    uploadImgPath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? String.valueOf(cameraSavePath) : photoOutputUri.getEncodedPath();
                    File imgFile = new File(uploadImgPath);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result = FileProvider.getUriForFile(this, getPackageName() + ".provider", imgFile);
                    } else {
                        result = Uri.fromFile(imgFile);
                    }
                }
            } else if (requestCode == 202 && resultCode == RESULT_OK) {
                result = data.getData();
            } else if (requestCode == 205 && resultCode == RESULT_OK) {
                if (data != null) {
                    result = data.getData();
                }
            } else if (requestCode == 206 && resultCode == RESULT_OK) {
                if (data != null) {
                    result = data.getData();
                }
            }

            // A cancelled or empty pick still answers the page, with an empty array instead of a
            // one-element array.
            if (result != null) {
                results = new Uri[]{result};
            } else {
                results = new Uri[0];
            }

            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Marks this as the application's current activity while it is in the foreground.
        BaseApplication.currentActivity = this;
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        // Clears the shared reference only if it still points here, leaving alone one that another
        // activity has set.
        if (BaseApplication.currentActivity == this) {
            BaseApplication.currentActivity = null;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // webView is set to null after destroy, and onPageFinished checks for null before using
        // it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Landscape makes the window full screen and portrait forces it out of full screen.
     * onShowCustomView and onHideCustomView request these orientations around full-screen video.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    /**
     * 重写返回键关闭webview
     */
    @Override
    public void onBackPressed() {
        //监听返回事件
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        } else {
            // With no history left, WEB_BACK_CLICK subscribers get an empty string before the
            // activity finishes.
            EventBus.getDefault().post("", "WEB_BACK_CLICK");
            finish();
        }
        super.onBackPressed();
    }


    /**
     * Writes session, device and entity cookies for url, each with path=/ so they cover every path
     * on that host. Empty or untrusted URLs get no cookies. Callers run this before each load so
     * the request carries them.
     */
    public void setCookie(String url) {
        // cookie设置
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!WebViewUtils.isTrustedHost(url)) {
            return;
        }
        // createInstance must run before CookieSyncManager.getInstance at the end of this method,
        // which needs an existing instance.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, "app_version=" + DeviceInfo.getInstance().getVersionName(mContext) + ";path=/;");
        cookieManager.setCookie(url, "mq_code=" + UserSession.getInstance(mContext).getValue("userCode") + ";path=/;");
        cookieManager.setCookie(url, "mq_nickname=" + UserSession.getInstance(mContext).getValue("name") + ";path=/;");
        cookieManager.setCookie(url, "mq_avatar=" + UserSession.getInstance(mContext).getValue("headImageUrl") + ";path=/;");
        cookieManager.setCookie(url, "mq_token=" + UserSession.getInstance(mContext).getSessionId() + ";path=/;");
        cookieManager.setCookie(url, "cs_token=" + UserSession.getInstance(mContext).getCsToken() + ";path=/;");
        cookieManager.setCookie(url, "lm_token=" + UserSession.getInstance(mContext).getLmToken() + ";path=/;");
        cookieManager.setCookie(url, "user_platform=android;" + "path=/;");
        cookieManager.setCookie(url, "platform=lanmao;" + "path=/;");
        cookieManager.setCookie(url, "environment=" + "production" + ";path=/;");
        cookieManager.setCookie(url, "phone=" + UserSession.getInstance(mContext).getValue("mobile") + ";path=/;");
        // cookieParams is URL-decoded, then split on & and on =. Only pieces with exactly one =
        // become cookies. Example: a=1&b=2&c=x=y yields a=1 and b=2, and c is dropped.
        if (!TextUtils.isEmpty(webEntity.cookieParams)) {
            try {
                String extra = URLDecoder.decode(webEntity.cookieParams, "UTF-8");
                String[] keyValues = extra.split("&");
                for (String keyValue : keyValues) {
                    String[] keyValueSplit = keyValue.split("=");
                    if (keyValueSplit.length == 2) {
                        cookieManager.setCookie(url, keyValueSplit[0] + "=" + keyValueSplit[1] + ";path=/;");
                    }
                }
            } catch (UnsupportedEncodingException e) {
            }
        }
        // traceId and identity are concatenated as they are, so a null field is written as the
        // text null.
        cookieManager.setCookie(url, "traceId=" + webEntity.traceId + ";path=/;");
        cookieManager.setCookie(url, "identity=" + webEntity.identity + ";path=/;");
        cookieManager.setCookie(url, "systemVersion=" + DeviceInfo.getOsVersion() + ";path=/;");
        cookieManager.setCookie(url, "deviceId=" + DeviceInfo.getAndroidId(this) + ";path=/;");
        CookieSyncManager.getInstance().sync();
    }


    // 优化WebView http url解析
    protected boolean overrideUrlLoading(final WebView view, String url) {
        try {
            String pathUrl = URLDecoder.decode(url, "UTF-8");
            Log.d("pathUrl", pathUrl);
            // Any URL containing tel: opens the dialer with the decoded URL. Payment scheme URLs
            // go to ACTION_VIEW. If no app handles them, the exception is swallowed but loading is
            // still cancelled.
            if (!TextUtils.isEmpty(url) && url.contains("tel:")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.DIAL");
                intent.setData(Uri.parse(pathUrl));
                startActivity(intent);
                return true;
            } else if (!TextUtils.isEmpty(url) && (url.startsWith("weixin://wap/pay") || url.startsWith("alipays:") || url.startsWith("alipay") || url.startsWith("alipays:"))) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                return true;
            }
            // Cache mode follows host trust. Moving from an untrusted host to a trusted one
            // switches to cache-first, the reverse switches to LOAD_DEFAULT, and staying on the
            // same side returns with no change. Example: from a trusted start page to an untrusted
            // page, LOAD_DEFAULT is set and cacheTypeUrl becomes that page; going on to a trusted
            // page restores cache-first. msg is used only for logging.
            String msg;
            // The first URL seen becomes the baseline. An untrusted one forces LOAD_DEFAULT.
            if (TextUtils.isEmpty(cacheTypeUrl)) {
                cacheTypeUrl = url;
                if (!WebViewUtils.isTrustedHost(cacheTypeUrl)) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                }
                msg = "来过: " + url;

            } else {
                Log.d("cacheTypeUrl", "来过2: " + WebViewUtils.isTrustedHost(url));
                if (WebViewUtils.isTrustedHost(url) && !WebViewUtils.isTrustedHost(cacheTypeUrl)) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                    cacheTypeUrl = url;
                    msg = "ExampleCo";
                } else if (!WebViewUtils.isTrustedHost(url) && WebViewUtils.isTrustedHost(cacheTypeUrl)) {
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    cacheTypeUrl = url;
                    msg = "PartnerCo";
                } else {
                    return false;
                }
            }
            Log.d("cacheTypeUrl", msg);
            return false;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Runs on an EventBus background thread because it downloads images synchronously, then posts
     * the popup and the report to the UI thread. Absent keys fall back to webEntity's share data,
     * and an empty image falls back to the fixed default. A type key limits the popup to the
     * targets its text contains, so type wechat-moment shows only the moment option. With no type
     * key, both options are shown.
     */
    @Subscriber(tag = "WEB_SHARE", mode = ThreadMode.ASYNC)
    public void share(final JSONObject obj) {
        String url = obj.optString("imageUrl", webEntity.getShareImage());
        if (TextUtils.isEmpty(url)) {
            url = "https://pics.example/images/202002291582947805677.png";
        }
        final String finalUrl = url;
        final String shareTitle = obj.optString("title", webEntity.getShareTitle());
        final String shareUrl = obj.optString("url", webEntity.buildShareUrl());

        final String content = obj.optString("content", webEntity.getShareDesc());
        final boolean isShowWeChat;
        final boolean isShowWeChatCircle;
        if (obj.has("type")) {
            isShowWeChat = obj.optString("type", "").contains("wechat-message");
            isShowWeChatCircle = obj.optString("type", "").contains("wechat-moment");
        } else {
            isShowWeChat = true;
            isShowWeChatCircle = true;
        }

        // Both images are downloaded before the popup opens, so the popup appears only after these
        // blocking calls return.
        final String imgPath = BitmapUtils.downloadFile(finalUrl, "/oyyShowMQIcon.png");

        String imgPath2 = BitmapUtils.downloadFile("https://pics.example/images/202002291582947805677.png", "/oyyShowMQIconDefault.png");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WeChatShare.getInstance().showSharePopupWithOptions(MqWebActivity.this, mainLayout, shareTitle, content, shareUrl, imgPath, imgPath2,
                        webEntity.shareSource, isShowWeChat, isShowWeChatCircle);
                ShareReporter.reportWebEvent(webEntity.reportEventId, webEntity.reportReferer, webEntity.url, webEntity.reportEvent, webEntity.buildShareUrl());
            }
        });
    }

    /**
     * h5更新分享数据
     * <p>
     * {
     * "title": "", // 标题
     * "url": "www.baidu.com", // 链接
     * "imageUrl": "", // 图片地址
     * "content": "这是一段描述内容", // 内容
     * }
     *
     * @param obj
     */
    @Subscriber(tag = "UPDATE_WEB_SHARE_DATA")
    public void updateShareInfo(JSONObject obj) {
        String imgUrl = obj.optString("imageUrl", webEntity.getShareImage());
        String shareTitle = obj.optString("title", webEntity.getShareTitle());
        String shareUrl = obj.optString("url", webEntity.buildShareUrl());
        String shareDesc = obj.optString("content", webEntity.getShareDesc());
        webEntity.setShareTitle(shareTitle);
        webEntity.setShareDesc(shareDesc);
        webEntity.setShareImage(imgUrl);
        webEntity.setShareUrl(shareUrl);
        getTitleBar().setRightImg(R.mipmap.share_black_img);
        shareCache.put(webView.getUrl(), obj);
    }

    /**
     * 设置页面标题栏内容
     *
     * @param str
     */
    private void setTitleBarText(String str) {
        getTitleBar().setCenterTitleText(str);
    }

    /**
     * 关闭h5页面
     *
     * @param obj
     */
    @Subscriber(tag = "CLOSE_WEB_PAGE")//通用
    public void closePage(JSONObject obj) {
        finish();
    }

    /**
     * 重新加载页面
     *
     * @param str
     */
    @Subscriber(tag = "CALL_PAY_DATA")//通用
    public void callData(String str) {
        // Reloads the current page whatever string arrives with the event.
        webView.reload();
    }


    /**
     * 标记返回时直接关闭页面
     *
     * @param str
     */
    @Subscriber(tag = "JUMP_MANAGE_MONEY")//通用
    public void jumpManageMoneyPage(String str) {
        isClosePage = true;
    }


    /**
     * 切换 navigationbar
     *
     * @param obj 更新数据
     */
    @Subscriber(tag = "NAVIGATION_UPDATE_TITIEBAR")
    public void navigation(final JSONObject obj) {
        // Updates the title bar from page data. A non-empty title is displayed and also stored in
        // webEntity.title, except for one fixed topic title. A non-empty rightTxt is shown;
        // otherwise the right text is hidden. Tapping the right text loads url with cookies, or,
        // when url is empty, calls the page's onRightTxtClick function.
        Log.d("navigation", obj.toString());
        String title = obj.optString("title");
        String rightTxt = obj.optString("rightTxt");
        String url = obj.optString("url");
        if (!TextUtils.isEmpty(title)) {
            getTitleBar().setCenterTitleText(title);
            if (!title.equals("话题详情")) {
                this.webEntity.title = title;
            }
        }
        if (!TextUtils.isEmpty(rightTxt)) {
            getTitleBar().setRightText(rightTxt);
        } else {
            getTitleBar().setRightTextIsShow(false);
        }
        getTitleBar().getRightTv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(url)) {
                    setCookie(url);
                    webView.loadUrl(url);
                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                } else {
                    webView.evaluateJs("onRightTxtClick", null);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // A url alone also shows the right text, even after an empty rightTxt hid it above.
        if (!TextUtils.isEmpty(url)) {
            getTitleBar().setRightTextIsShow(true);
        }
    }


    /**
     * Chrome client that adapts JS dialogs to the activity's lifecycle. It routes bridge prompts,
     * records page titles, runs full-screen video and opens file choosers.
     */
    private class MyWebChromeClient extends WebChromeClient {
        private CustomViewCallback mCustomViewCallback;
        private View mCustomView;

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // While the activity is alive, the alert is confirmed at once and then default
            // handling runs. While finishing, it is cancelled and reported as handled, so no
            // dialog is shown.
            if (!mContext.isFinishing()) {
                result.confirm();
                return super.onJsAlert(view, url, message, result);
            } else {
                result.cancel();
                return true;
            }
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            // Defers to the default confirm handling only while the activity is not finishing.
            if (!mContext.isFinishing()) {
                return super.onJsConfirm(view, url, message, result);
            } else {
                return false;
            }
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
            // On bridge pages, prompt() carries the native calls. The message goes to PhotoBridge,
            // and the prompt is confirmed and reported as handled, so no dialog appears.
            if (PhotoBridge.isBridgeUrl(url)) {
                photoBridge.handleNativeCall(message);
                result.confirm();
                return true;
            }

            if (!mContext.isFinishing()) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
            return false;
        }


        @Override
        public void onProgressChanged(WebView view, int progress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Records only the first title seen for each URL, taken from view.getTitle(). Later
            // titles for the same URL are ignored.
            if (mTitles != null && !mTitles.containsKey(view.getUrl())) {
                mTitles.put(view.getUrl(), view.getTitle());
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // A second full-screen request while one is showing is refused by hiding it at once.
            // Otherwise the video view takes the WebView's place in mFrameLayout, and landscape is
            // requested.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }
            mCustomView = view;
            mFrameLayout.addView(mCustomView);
            mCustomViewCallback = callback;
            webView.setVisibility(View.GONE);
            // 全屏播放时切换为横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override//5.0版本以上
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d("onShowFileChooser", "------------->>>>>>>onShowFileChooser");
            String[] acceptType = fileChooserParams.getAcceptTypes();
            if (PermissionUtils.isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, MqWebActivity.this) && PermissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, MqWebActivity.this) && PermissionUtils.isPermissionGranted(Manifest.permission.CAMERA, MqWebActivity.this)) {
                try {
                    if (acceptType[0].equals("image/*")) {
                        cameraSavePath = new File(CachePaths.filesDir + File.separator
                                + "cameraTemp_" + System.currentTimeMillis() + ".jpg");
                        photoOutputUri = ImagePicker.getInstance().getUriForFile(cameraSavePath, MqWebActivity.this);
                        ImagePicker.getInstance().showPhotoDialogWithListener(MqWebActivity.this, null, photoOutputUri, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the photo dialog answers the page with an empty
                                // array, so the page is not left waiting for a pick.
                                if (uploadMessageAboveL != null) {
                                    uploadMessageAboveL.onReceiveValue(new Uri[0]);
                                    uploadMessageAboveL = null;
                                }
                            }
                        });
                    } else if (acceptType[0].contains("video/*")) {
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);//前面
                        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 2); // 指定视频的时长
                        startActivityForResult(intent, 205);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(Intent.createChooser(intent, "选择文件"), 206);
                    }
                    // The callback is stored after the picker starts. onActivityResult or the
                    // cancel listener answers it later.
                    uploadMessageAboveL = filePathCallback;
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(MqWebActivity.this, "没有相关权限，无法开启这个功能，请开启权限。", Toast.LENGTH_SHORT).show();

                if (filePathCallback != null)
                    filePathCallback.onReceiveValue(new Uri[0]);
            }

            // Returning true tells the WebView that this code answers the callback itself.
            return true;
        }

        @Override
        public void onHideCustomView() {
            // The WebView is shown again even when no custom view is active. Otherwise the video
            // view is removed and its callback notified. Portrait is then requested, which ends
            // full screen through onConfigurationChanged.
            webView.setVisibility(View.VISIBLE);
            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            mFrameLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;
            // 退出全屏时恢复竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // On each history change, the share button follows shareCache. A cached URL shows the
            // button and applies its share data to webEntity again; any other URL hides it.
            if (shareCache.containsKey(url)) {
                getTitleBar().setRightImg(R.mipmap.share_black_img);

                updateShareInfo(shareCache.get(url));
            } else {
                getTitleBar().getRightImg().setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks only hide the loading animation. The request form also fires
            // when a subresource fails.
            hideGifLoading();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            hideGifLoading();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // No prompt to proceed is offered.
            handler.cancel();  // 证书无效时停止加载
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("LideUtils isLideUrl", url);

            if (PhotoBridge.isBridgeUrl(url)) {
                if (!TextUtils.isEmpty(photoBridge.channelName)) {
                    getTitleBar().setCenterTitleText(photoBridge.channelName);
                }
                return false;
            }


            if (url.contains("/uat/jdt/h5/product/poster")) {
                Toast.makeText(MqWebActivity.this, "暂不支持应用内分享", Toast.LENGTH_SHORT).show();
                return true;
            }

            setCookie(url);

            if (overrideUrlLoading(view, url)) return true;
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d("WebViewActivity", "onPageStarted url = " + url);
            if (mTitles != null) {
                mTitles.containsKey(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished load scrolls to the top. webView may already be null after onDestroy.
            if (webView != null) {
                webView.scrollTo(0, 0);
            }
            hideGifLoading();
        }

        /**
         * Hides the loading view one second later unless it is already gone. Calls made within
         * that second each post their own delayed hide, and every one sets GONE.
         */
        public void hideGifLoading() {
            if (mGifLoading.getVisibility() == View.GONE) {
                return;
            }
            mGifLoading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGifLoading.setVisibility(View.GONE);
                }
            }, 1000);
        }
    }

}
