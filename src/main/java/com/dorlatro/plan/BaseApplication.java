/*
 * Sets up the app process before any screen opens: onCreate runs error reporting, analytics, the
 * ApplicationHolder reference, a cached Flutter engine, WeChat registration, ARouter and a final
 * library call, in that order. The productMode flag decides the Sentry environment tag, the Sentry
 * debug flag and which analytics project URL is used, so it must be set before onCreate reaches
 * these steps.
 */
package com.dorlatro.plan;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.baidu.mobstat.r;
import com.dorlatro.plan.util.UserSession;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataDynamicSuperProperties;
import com.sensorsdata.analytics.android.sdk.deeplink.SensorsDataDeepLinkCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.Log;
import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.view.FlutterMain;
import io.sentry.android.core.SentryAndroid;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends FlutterApplication {
    // selects production or staging endpoints
    boolean productMode = true;
    public static Activity currentActivity;

    private void initSentry() {
        SentryAndroid.init(this, options -> {
            options.setDsn("https://public_key@sentry.example/14");

            // With productMode true the tag is the product one and debug output is off; with false
            // it is staging with debug on.
            options.setEnvironment(productMode ? "N-android-product" : "N-android-staging");
            options.setDebug(!productMode);
        });
    }

    private void initFlutterEngine() {
        FlutterEngine flutterEngine = new FlutterEngine(this);
        // Starts Dart at the "routerEntry" function, not main, and keeps the engine alive under
        // the key "cacheEngine"; any Flutter screen that wants this warm engine must look it up
        // with exactly that key.
        flutterEngine.getDartExecutor().executeDartEntrypoint(new DartExecutor.DartEntrypoint(FlutterMain.findAppBundlePath(), "routerEntry"));
        FlutterEngineCache.getInstance().put("cacheEngine", flutterEngine);
    }

    private void initWeChat() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    private void initARouter() {
        ARouter.init(BaseApplication.this);
    }

    private void initSensorsData() {
        try {
            // Both URLs differ only in the project query parameter, so productMode switches the
            // analytics project rather than the server.
            SAConfigOptions saConfigOptions = new SAConfigOptions(productMode ?
                    "https://datasink.example/sa?project=production" : "https://datasink.example/sa?project=default");
            saConfigOptions.setAutoTrackEventType(3)
                    .enableLog(false)
                    .enableTrackAppCrash()
                    .enableJavaScriptBridge(true);

            //初始化并开启数据采集
            SensorsDataAPI.startWithConfigOptions(this, saConfigOptions);
            JSONObject obj = new JSONObject();
            obj.put("DownloadChannel", "链接下载");
            // Records the install event with a fixed channel property, sent after the SDK has been
            // started on the line above.
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", obj);
            //神策分析配置传入通用属性
            SensorsDataAPI.
                    sharedInstance().registerSuperProperties(new JSONObject().put("project", "示例规划"));

            // Evaluated for each tracked event, so is_login follows the current session: true when
            // the stored "userCode" is non-empty, false when it is empty or absent.
            SensorsDataAPI.sharedInstance().registerDynamicSuperProperties(new SensorsDataDynamicSuperProperties() {
                @Override
                public JSONObject getDynamicSuperProperties() {
                    try {
                        return new JSONObject().put("is_login", !TextUtils.isEmpty(UserSession.getInstance(getApplicationContext()).getValue("userCode")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Returning null on a JSON error means no dynamic property for that event
                        // instead of an exception inside the SDK.
                        return null;
                    }
                }
            });
        } catch (Exception e) {
            // Any setup failure is only printed; the deep link callback below is still registered
            // even when the block above failed partway.
            e.printStackTrace();
        }

        SensorsDataDeepLinkCallback callback = new SensorsDataDeepLinkCallback() {
            @Override
            public void onReceive(String url, boolean success, long appCallLatency) {
                Log.d("DeepLink", "onReceive app");
            }
        };

        //设置回调
        SensorsDataAPI.
                sharedInstance().setDeepLinkCallback(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSentry();
        initSensorsData();
        // The holder is set only after Sentry and analytics init, so those steps cannot rely on
        // ApplicationHolder.getApplication.
        ApplicationHolder.setApplication(this);
        initFlutterEngine();
        initWeChat();
        initARouter();
        r.a(this);
    }
}
