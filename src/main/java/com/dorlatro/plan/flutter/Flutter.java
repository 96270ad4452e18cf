/*
 * Connects one Flutter engine with the Android host activity in both directions. Dart calls on the
 * router MethodChannel are matched by method-name string and run native work: WeChat login and
 * pay, opening web pages through ARouter, sharing, permissions, saving the login session, the
 * launcher badge and clearing the web cache. Going the other way, EventBus subscribers, registered
 * in the private constructor, pass app events to Dart over the router or only-one channel, or
 * start CacheActivity. getInstance must run with an engine before any subscriber or
 * requestPermissionResult touches the channels, and every handler reads the one shared activity
 * reference that each getInstance call replaces.
 */
package com.dorlatro.plan.flutter;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorlatro.plan.BaseApplication;
import com.dorlatro.plan.entity.WebEntity;
import com.dorlatro.plan.tracking.TrackEvent;
import com.dorlatro.plan.ui.CacheActivity;
import com.dorlatro.plan.ui.MainActivity;
import com.dorlatro.plan.ui.MqWebActivity;
import com.dorlatro.plan.util.ToastHelper;
import com.dorlatro.plan.util.UrlParamParser;
import com.dorlatro.plan.util.UserSession;
import com.dorlatro.plan.util.WebViewUtils;
import com.dorlatro.plan.util.WeChatShare;
import com.dorlatro.plan.util.BitmapUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * One instance whose activity reference and three channels are rebuilt on each getInstance call,
 * so they always point at the engine and activity passed last.
 */
public class Flutter {

    // Volatile: the share downloads read it from their own thread.
    private volatile MainActivity mActivity;
    /**
     * Receives every Dart call handled here, and also carries some native-to-Dart events such as
     * the cid, user refresh and permission results.
     */
    public MethodChannel methodChannel;
    /**
     * No call handler is ever set on this channel, so it only sends invokeMethod calls to Dart.
     */
    public MethodChannel onlyOneChannel;
    public EventChannel eventChannel;
    /**
     * Null until Dart first listens on the event channel; nothing in this class sends on it.
     */
    public EventChannel.EventSink eventSink;

    /**
     * Passed to the activity's requestPermissionWithCode when Dart sends REQUEST_PERMISSION.
     */
    public static final int REQUEST_PERMISSION_CODE = 1001;

    /**
     * Its argument is a Boolean that is copied into the activity's canBack flag.
     */
    public static final String BACK_EVENT = "mq://dorlatro.com/back/event";

    //获取个推cid，发消息给flutter
    public static final String RESULT_GETUICID ="getuiCid";

    /**
     * Channel name that Dart calls in on; methodChannel uses it.
     */
    public static final String channel = "mq://dorlatro.com/router";

    public static final String LOGIN_EVENT = "login";

    public static final String JUMP_TO_LOGIN = "mq://dorlatro.com/event/jump/login";

    public static final String SYNC_TRADE_PWD = "mq://dorlatro.com/event/syncTradePwd";

    public static final String REFRESH_USER_INFO = "mq://dorlatro.com/event/refreshUserInfo";

    public static final String UPDATE_INVEST_STATUS = "mq://dorlatro.com/event/update/invest_status";

    public static final String UPDATE_RISK_LEVEL = "mq://dorlatro.com/event/update/risk_level";

    public static final String GO_ROUTER_PAGE = "mq://dorlatro.com/go_router_page";

    public static final String PUSH_URL = "mq://dorlatro.com/event/push";

    public static final String WEB_PAGE = "mq://dorlatro.com/common/web";

    public static final String CLOSE_PAGE_EVENT = "mq://dorlatro.com/event/close_page_event";

    //微信登录
    public static final String WECHAT_LOGIN = "mq://dorlatro.com/event/wechat/login";

    public static final String GO_HOME_PAGE = "mq://dorlatro.com/go_home_page";

    public static final String WEB_BACK_CLICK = "mq://dorlatro.com/event/webBackClick";

    public static final String IS_LOGIN_STATE = "mq://dorlatro.com/event/isLoginState";

    public static final String SIMPLE_WEB_PAGE = "mq://dorlatro.com/common/simple_web";

    public static final String APP_REPORT_EVENT = "mq://dorlatro.com/event/appReportEvent";

    public static final String APP_SHARE_EVENT = "mq://dorlatro.com/event/appShareEvent";

    public static final String JUMP_MANAGE_MONEY = "mq://dorlatro.com/event/jump_manage_money";

    public static final String BADGER_NUMBER = "mq://dorlatro.com/event/badger_number";

    public static final String CLEAR_EVENT = "mq://dorlatro.com/event/clear";

    public static final String REQUEST_PERMISSION = "mq://dorlatro.com/event/request_permission";

    //应用升级
    public static final String APP_UPDATE = "mq://dorlatro.com/event/app_update";

    //分享
    public static final String SHARE_EVENT = "mq://dorlatro.com/event/share";

    //上传图片
    public static final String UP_PHOTO_EVENT = "mq://dorlatro.com/event/upload_photo";
    //微信支付
    public static final String APP_WECHAT_PAY = "mq://dorlatro.com/event/app_wechat_pay";
    //分享给好友
    public static final String SHARE_EVENT_WECHAT = "mq://dorlatro.com/event/share_wechat";
    //分享到朋友圈
    public static final String SHARE_EVENT_WECHAT_CIRCLE = "mq://dorlatro.com/event/share_wechat_circle";

    /**
     * Name of onlyOneChannel.
     */
    public static final String ONLY_ONE_ROUTER = "mq://dorlatro.com/only_one_router";

    /**
     * Name of the EventChannel that handlerEventChannel sets up.
     */
    public static final String eventChannelStr = "mq://dorlatro.com/event";

    private Flutter() {
        EventBus.getDefault().register(this);
    }

    /**
     * Made on the first getInstance call and kept in this static field from then on.
     */
    private static Flutter flutter;

    /**
     * Each call rebinds the activity and makes new channels on the given engine's messenger, so a
     * call with another engine moves both directions to it, while the EventBus registration from
     * the first call is kept.
     */
    public static Flutter getInstance(MainActivity activity, FlutterEngine flutterEngine) {
        if (flutter == null) {
            flutter = new Flutter();
        }
        flutter.setActivity(activity);
        flutter.handlerChannel(flutterEngine.getDartExecutor().getBinaryMessenger());
        flutter.handlerEventChannel(flutterEngine.getDartExecutor().getBinaryMessenger());
        return flutter;

    }

    public void setActivity(MainActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Dart's listen call stores its sink in eventSink. A later listen replaces the stored sink.
     */
    public void handlerEventChannel(BinaryMessenger messenger){
        eventChannel = new EventChannel(messenger, eventChannelStr);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
                Log.e("dev + success","啦啦啦");
            }

            @Override
            public void onCancel(Object arguments) {
                Log.e("dev + onCancel",String.valueOf(arguments));
            }
        });

    }

    /**
     * Makes both method channels on the messenger, but sets a call handler only on the router
     * channel.
     */
    public void handlerChannel(BinaryMessenger messenger) {

        onlyOneChannel  = new MethodChannel(messenger, ONLY_ONE_ROUTER);
        methodChannel = new MethodChannel(messenger, channel);
        // Only the "test" branch calls result; every other branch, and any method name that
        // matches none, sends Dart no reply.
        methodChannel.setMethodCallHandler((call, result) -> {

            if (call.method.equals("test")) {
                result.success("我是回调的参数");
            } else if (call.method.equals(WECHAT_LOGIN)) {
                //微信登录授权
                IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "<WECHAT_APP_ID>", true);
                // With no WeChat app installed, a toast is shown and no request is sent.
                if (!api.isWXAppInstalled()) {
                    ToastHelper.getInstance().showToast(mActivity, "您的设备未安装微信客户端");
                    return;
                }
                // The authorization reply comes back through the WeChat SDK's own callback, not
                // through result.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req);

            } else if(call.method.equals(WEB_PAGE)){
                try {

                    Log.e("测试",call.arguments.toString());
                    // The argument must be a String query such as "url=...&title=..."; each key of
                    // it fills one WebEntity field below.
                    Map<String, String> map = UrlParamParser.getInstance().parseQueryString((String) call.arguments);
                    WebEntity webEntity = new WebEntity();

                    // "link" wins when it is non-empty, so "link=a&url=b" gives a, and "url=b"
                    // alone gives b.
                    String url = !TextUtils.isEmpty(map.get("link")) ? map.get("link") : map.get("url");
                    // The link arrives percent-encoded inside the query, so it is decoded once
                    // here; for example "a%3D1%26b%3D2" becomes "a=1&b=2".
                    webEntity.url = URLDecoder.decode(url, "UTF-8");

                    webEntity.title = map.get("title");
                    webEntity.setShareTitle(map.get("shareTitle"));
                    webEntity.setShareUrl(map.get("shareUrl"));
                    webEntity.setCookie(map.get("cookie"));
                    // Uri.decode, unlike URLDecoder, leaves a '+' as '+' rather than turning it
                    // into a space.
                    webEntity.reportEvent = Uri.decode(map.get("reportEvent"));
                    webEntity.reportEventId = map.get("reportEventId");
                    webEntity.reportReferer = Uri.decode(map.get("reportReferer"));
                    webEntity.traceId = map.get("traceId");
                    webEntity.identity = map.get("identity");
                    webEntity.shareSource = Uri.decode(map.get("shareSource"));

                     if (!TextUtils.isEmpty(map.get("imageUrl"))) {
                        webEntity.imageUrl = URLDecoder.decode(map.get("imageUrl"), "UTF-8");
                    }

                    // hasShare turns sharing on only for the value "1". Any other value gives false,
                    // and an absent key leaves the default.
                    if(map.get("hasShare") != null){
                        webEntity.shareEnabled = (map.get("hasShare")).equals("1");
                    }

                    Log.e("dev",webEntity.url);
                    webEntity.shareDesc = map.get("content");
                    // Opens the web route with the entity; SIMPLE_WEB_PAGE opens the same route
                    // path.
                    ARouter.getInstance().build("/index/main/MQWebActivity").withObject("webEntity", webEntity).navigation();

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else if(call.method.equals(SIMPLE_WEB_PAGE)){
                try {

                    Log.e("测试",call.arguments.toString());
                    Map<String, String> map = UrlParamParser.getInstance().parseQueryString((String) call.arguments);
                    WebEntity webEntity = new WebEntity();

                    String url = !TextUtils.isEmpty(map.get("link")) ? map.get("link") : map.get("url");
                    webEntity.url = URLDecoder.decode(url, "UTF-8");
                    webEntity.title = map.get("title");
                    // The simple variant forces simpleWeb on and sharing off whatever hasShare
                    // says, and never reads imageUrl, shareTitle or shareUrl.
                    webEntity.simpleWeb = true;
                    webEntity.shareEnabled = false;
                    webEntity.shareDesc = map.get("content");

                    webEntity.reportEvent = Uri.decode(map.get("reportEvent"));
                    webEntity.reportEventId = map.get("reportEventId");
                    webEntity.reportReferer = Uri.decode(map.get("reportReferer"));
                    webEntity.shareSource = Uri.decode(map.get("shareSource"));
                    webEntity.traceId = map.get("traceId");
                    webEntity.identity = map.get("identity");

                    webEntity.shareDesc = map.get("content");

                    webEntity.setCookie(map.get("cookie"));
                    // The notCanAddIsApp extra set to true is what sets this navigation apart from
                    // the WEB_PAGE one.
                    ARouter.getInstance().build("/index/main/MQWebActivity").withObject("webEntity", webEntity).withBoolean("notCanAddIsApp",true).navigation();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else if(call.method.equals(BACK_EVENT)){

                // Dart must send a Boolean here; unboxing a null argument would throw.
                mActivity.canBack = (Boolean) call.arguments;

            } else if(call.method.equals(SHARE_EVENT)){

                Map<String, String> map = UrlParamParser.getInstance().parseQueryString((String)call.arguments);
                // Stays the default icon when imageUrl is absent or empty, or when decoding it
                // throws.
                String url = "https://images.example/share/default_icon.png";
                //下载后保存的本地文件名
                String imageUrlName = "/devShowIcon.png";
                // Two local names are used so the default icon and the chosen image are both
                // downloaded and do not overwrite each other, which gives the receiver a fallback
                // file.
                String imageUrlNameDefault = "/devShowIconDefault.png";
                String targetUrl = "https://images.example/share/default_icon.png";

                if(TextUtils.isEmpty(map.get("imageUrl"))){
                    url = "https://images.example/share/default_icon.png";
                }else {
                    try {
                        url = URLDecoder.decode(map.get("imageUrl"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                String finalUrl = url;
                // Both downloads run on a new thread, and the filled map then goes to the
                // activity's handler so it is handled on that handler's looper.
                new Thread(()->{

                    String imagePathDefault = BitmapUtils.downloadFile(targetUrl, imageUrlNameDefault);
                    String imagePath = BitmapUtils.downloadFile(finalUrl, imageUrlName);

                    // imageUrl is replaced by the local path returned from the download, and
                    // imgPathDefault is added next to it.
                    map.put("imageUrl",imagePath);
                    map.put("imgPathDefault",imagePathDefault);

                    Message message = Message.obtain();
                    // 1 is the what code the activity's handler gets for this share message.
                    message.what = 1;
                    message.obj = map;

                    // The handler is read at send time from whichever activity is set then; with
                    // no handler the share is dropped quietly.
                    Handler handler = mActivity.handler;
                    if(handler == null){
                        return;
                    }
                    handler.sendMessage(message);
                }).start();

            } else if(call.method.equals(UP_PHOTO_EVENT)){

                // permissionCode is set before requestPermission is called.
                mActivity.permissionCode = 0;
                mActivity.requestPermission();

            } else if(call.method.equals(LOGIN_EVENT)){

                // The argument is a JSON string of user fields, and the session keys are read from
                // it below.
                String userJson = (String) call.arguments;

                // A JSON parse error is thrown before any session write, and it is swallowed, so
                // the stored session is left as it was; missing keys become "" through optString
                // and false through optBoolean.
                try {
                    JSONObject jsonObject = new JSONObject(userJson);
                    UserSession.getInstance(mActivity).saveUserInfo(jsonObject);
                    UserSession.getInstance(mActivity).setSessionId(jsonObject.optString("sessionId"));
                    UserSession.getInstance(mActivity).setNewUser(jsonObject.optBoolean("isNewUser"));
                    UserSession.getInstance(mActivity).setCsToken(jsonObject.optString("csToken"));
                    UserSession.getInstance(mActivity).setLmToken(jsonObject.optString("lmToken"));
                } catch (Exception e) {
                    //解析失败时忽略
                }

            }else if(call.method.equals(APP_UPDATE)){

                String params = (String) call.arguments;
                Log.e("jsonObjects", String.valueOf(params));
                // A null or empty argument skips the update.
                if (!TextUtils.isEmpty(params)) {
                    //更新
                    mActivity.appUpdate(params);
                }
            }else if(call.method.equals(BADGER_NUMBER)){

                String count = (String) call.arguments;
                Log.e("BADGER_NUMBER",String.valueOf(count));
                try {
                    // "3" sets the badge to 3; "abc" throws NumberFormatException, which is logged
                    // and leaves the badge as it was.
                    int number = Integer.parseInt(count);
                    me.leolin.shortcutbadger.ShortcutBadger.applyCount(mActivity, number);
                } catch (Exception e) {
                    Log.e("BADGER_NUMBER",e.toString());
                }

            }else if(call.method.equals(CLEAR_EVENT)){

                WebViewUtils.clearWebCache(mActivity);

            } else if(call.method.equals(REQUEST_PERMISSION)){

                mActivity.requestPermissionWithCode(REQUEST_PERMISSION_CODE);

            } else if(call.method.equals(CLOSE_PAGE_EVENT)){


                // Posts under the CLOSE_PAGE_EVENT tag so that whichever pages subscribe to it can
                // close.
                EventBus.getDefault().post(CLOSE_PAGE_EVENT,"CLOSE_PAGE");


            } else if(call.method.equals(APP_WECHAT_PAY)){

                // Missing keys become "" through optString, and the "packageValue" key is put into
                // the request's packageValue field.
                String payJson = (String) call.arguments;
                try {
                    JSONObject jsonObject = new JSONObject(payJson);
                    String prepayId = jsonObject.optString("prepayId");
                    String signValue = jsonObject.optString("packageValue");
                    String nonceStr = jsonObject.optString("nonceStr");
                    String timeStamp = jsonObject.optString("timeStamp");
                    String sign = jsonObject.optString("sign");

                    // The installed-app check comes after parsing, so invalid JSON returns through
                    // the catch before the check runs.
                    IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "<WECHAT_APP_ID>", true);
                    if (!api.isWXAppInstalled()) {
                        ToastHelper.getInstance().showToast(mActivity, "您的设备未安装微信客户端");
                        return;
                    }

                    PayReq req = new PayReq();
                    req.appId = "<WECHAT_APP_ID>";
                    req.partnerId = "<WECHAT_PARTNER_ID>";
                    req.prepayId = prepayId;
                    req.packageValue = signValue;
                    req.nonceStr = nonceStr;
                    req.timeStamp = timeStamp;
                    req.sign = sign;
                    api.sendReq(req);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if(call.method.equals(SHARE_EVENT_WECHAT)){

                Map<String, String> map = UrlParamParser.getInstance().parseQueryString((String)call.arguments);
                // Differs from the next branch only in the int passed to shareWebpage: 0 here and
                // 1 there.
                WeChatShare.shareWebpage(mActivity.getApplicationContext(),0,   map);


            } else if(call.method.equals(SHARE_EVENT_WECHAT_CIRCLE)){

                Map<String, String> map = UrlParamParser.getInstance().parseQueryString((String)call.arguments);
                WeChatShare.shareWebpage(mActivity.getApplicationContext(), 1, map);

            }

        });

    }

    /**
     * Reads "path" and an optional "mode" that defaults to "POP"; an empty path does nothing.
     */
    @Subscriber(tag = "page_router")
    public void pageRouter(JSONObject json){
        String path = json.optString("path");
        String mode = json.optString("mode", "POP");
        if(TextUtils.isEmpty(path)) return;

        String methodName = path;
        String arguments = "";
        // Splitting on a literal '?' sends "pageA?a=1" as method "pageA" with arguments "a=1";
        // with "p?a?b" only "a" is kept as the arguments.
        String[] arr = path.split("[?]");
        methodName = arr[0];

        if(arr.length > 1) arguments = arr[1];

        // POP hands the page to Dart on the current engine and finishes a web page that is on top;
        // any other mode opens a new CacheActivity on the cached "MainEngine".
        if("POP".equals(mode)){
            onlyOneChannel.invokeMethod(methodName, arguments);
            if (BaseApplication.currentActivity != null && BaseApplication.currentActivity instanceof MqWebActivity) {
                BaseApplication.currentActivity.finish();
            }
        }else {
            Intent intent = new Intent(mActivity, CacheActivity.class);
            intent.putExtra("cached_engine_id","MainEngine");
            intent.putExtra("pageName",methodName);
            intent.putExtra("arguments",arguments);
            mActivity.startActivity(intent);
        }
    }

    /**
     * Passes the tracking event's data string to Dart unchanged.
     */
    @Subscriber(tag = "WEB_REPORT")
    public void reportEvent(TrackEvent event){
        String data = event.getData();
        Log.e("reportEvent", data);
        onlyOneChannel.invokeMethod(APP_REPORT_EVENT,  data);
    }

    @Subscriber(tag = APP_SHARE_EVENT)
    public void shareEvent(String data){
        Log.e("shareEvent", data);
        onlyOneChannel.invokeMethod(APP_SHARE_EVENT,  data);
    }


    /* 订阅主页跳转事件 */
    @Subscriber(tag = "go_home_page")
    public void goHomePageEvent(String csUserId) {
        onlyOneChannel.invokeMethod(IS_LOGIN_STATE, "", new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                if (result instanceof Boolean) {
                    if ((Boolean) result) {
                        goHomePage(csUserId);
                    } else {
                        onlyOneChannel.invokeMethod(JUMP_TO_LOGIN, "");
                        EventBus.getDefault().post(new JSONObject(), "CLOSE_WEB_PAGE");
                        onlyOneChannel.invokeMethod(REFRESH_USER_INFO, "");
                    }
                }
            }

            @Override
            public void notImplemented() {
                Log.e("notImplemented","notImplemented");
            }

            @Override
            public void error(String errorCode, String er, Object data) {
                Log.e("error","error");
            }
        });

    }

    /**
     * Builds "csUserId=<id>" and picks between redirecting the current engine and starting a new
     * CacheActivity.
     */
    private void goHomePage(String customerId){

        String userId = "csUserId="+customerId;
        try {
            List<ActivityManager.AppTask> appTasks = ((ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
            //任务栈过深且当前为MqWebActivity时，直接通知flutter跳转并关闭当前页面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appTasks.get(0).getTaskInfo().numActivities > 5 && BaseApplication.currentActivity!=null && BaseApplication.currentActivity instanceof MqWebActivity) {

                onlyOneChannel.invokeMethod("mq://dorlatro.com/user/mine_home",userId + "&isCacheEngine=true&redirect=true");
                BaseApplication.currentActivity.finish();
                return;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        Intent intent = new Intent(mActivity, CacheActivity.class);
        intent.putExtra("cached_engine_id","MainEngine");
        intent.putExtra("pageName","mq://dorlatro.com/user/mine_home");
        intent.putExtra("arguments", userId);

        mActivity.startActivity(intent);
    }

    /**
     * The cid goes out on the router channel, not on the only-one channel.
     */
    @Subscriber(tag = "cid_refresh")
    public void refreshCid(String cid){

        methodChannel.invokeMethod(RESULT_GETUICID, cid);
    }

    //推送给Flutter消息
    @Subscriber(tag = "push_url_to_flutter")
    public void pushToFlutter(String url){

        onlyOneChannel.invokeMethod(PUSH_URL, url);
    }

    /**
     * After this the subscribers get nothing, and getInstance does not register again, because
     * only the constructor registers.
     */
    public void onDestroy(){
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "JUMP_LOGIN")
    public void jumpLoginPage(String url){
        onlyOneChannel.invokeMethod(JUMP_TO_LOGIN, url);
    }

    @Subscriber(tag = "JUMP_MANAGE_MONEY")
    public void jumpManageMoneyPage(String url){
        // The url argument is ignored, and Dart always gets an empty string.
        methodChannel.invokeMethod(JUMP_MANAGE_MONEY, "");
    }

    @Subscriber(tag = "SYNC_TRADE_PWD")
    public void syncTradePwd(String pwd){
        // For example, pwd "x" is sent as "tradePwd=x".
        methodChannel.invokeMethod(SYNC_TRADE_PWD, "tradePwd="+pwd);
    }

    @Subscriber(tag = "UPDATE_RISK_LEVEL")
    public void riskLevel(String level){
        onlyOneChannel.invokeMethod(UPDATE_RISK_LEVEL, "riskLevelDesc="+level);
    }

    @Subscriber(tag = "UPDATE_INVEST_STATUS")
    public void updateInvestStatus(String status){
        // The status argument is ignored, and "APPROVE_SUCCESS" is always sent.
        onlyOneChannel.invokeMethod(UPDATE_INVEST_STATUS, "APPROVE_SUCCESS");
    }

    @Subscriber(tag = "REFRESH_USER_INFO")
    public void refreshUser(String arguments){
        methodChannel.invokeMethod(REFRESH_USER_INFO, arguments);
    }

    @Subscriber(tag = "WEB_BACK_CLICK")
    public void webBackRefresh(String event){
        // The event string is ignored, and an empty argument is sent.
        methodChannel.invokeMethod(WEB_BACK_CLICK, "");
    }


    /**
     * Sends the boolean permission result to Dart on the router channel; getInstance must already
     * have made methodChannel.
     */
    public void requestPermissionResult(boolean res){

        methodChannel.invokeMethod(REQUEST_PERMISSION,res);

    }


}
