/*
 * Receives calls from a web page's script and turns each payload into app actions, mostly by
 * posting a value on the default EventBus under a string tag for other subscribers to handle. A
 * few methods act directly instead: weChatPay starts a WeChat payment, openWebViewInH5 opens
 * another web screen through ARouter, and getInvestAttestationResult writes to UserSession. The
 * constructor registers the instance with EventBus so that callData can receive CALL_PAY_DATA
 * posts. callData forwards them to the callback that the last weChatPay call stored in handler.
 */
package com.dorlatro.plan.entity;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.alibaba.android.arouter.launcher.ARouter;
import com.dorlatro.plan.ApplicationHolder;
import com.dorlatro.plan.util.ToastHelper;
import com.dorlatro.plan.util.UserSession;
import com.dorlatro.plan.ui.base.MqBaseActivity;
import com.dorlatro.plan.view.webview.WebViewCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * js api
 */
public class JsApiEntity {


    /**
     * Supplies the context for the WeChat API and the toast.
     */
    private MqBaseActivity mActivity;

    public JsApiEntity(MqBaseActivity activity) {
        mActivity = activity;
        // Without this registration, callData would never receive the CALL_PAY_DATA events.
        EventBus.getDefault().register(this);
    }

    @JavascriptInterface
    public void track(JSONObject jsonObject) {
    }

    @JavascriptInterface
    public void userInfo(JSONObject jsonObject) {
    }


    @JavascriptInterface
    public void back(JSONObject jsonObject) {
    }

    @JavascriptInterface
    public void toast(JSONObject jsonObject) {
    }

    @JavascriptInterface
    public void close(JSONObject jsonObject) {
        Log.e("JsApi", "啦啦啦");
        // Posts the raw payload, which may be null. Closing the page is left to whichever
        // subscriber listens for CLOSE_WEB_PAGE.
        EventBus.getDefault().post(jsonObject, "CLOSE_WEB_PAGE");
    }

    /**
     * Null until weChatPay runs, and replaced by each later call, so only the most recent caller
     * receives CALL_PAY_DATA results.
     */
    WebViewCallback handler;

    @JavascriptInterface
    public void weChatPay(JSONObject jsonObject, WebViewCallback handler) {
        // Stored before the install check, so the callback stays set even when the method returns
        // early.
        this.handler=handler;
        // optString returns an empty string for a missing key, so absent fields go into the
        // request as "" instead of null.
        String prepayId =  jsonObject.optString("prepayId");
        String packageValue =  jsonObject.optString("packageValue");
        String nonceStr =  jsonObject.optString("nonceStr");
        String timeStamp =  jsonObject.optString("timeStamp");
        String sign =  jsonObject.optString("sign");
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID", true);
        if (!api.isWXAppInstalled()) {
            ToastHelper.getInstance().showToast(mActivity, "您的设备未安装微信客户端");
            return;
        }
        PayReq payReq = new PayReq();
        payReq.appId ="YOUR_WECHAT_APP_ID";
        payReq.partnerId ="YOUR_WECHAT_PARTNER_ID";
        payReq.prepayId =prepayId;
        payReq.packageValue =packageValue;
        payReq.nonceStr =nonceStr;
        payReq.timeStamp =timeStamp;
        payReq.sign=sign;
        // The payment result is not returned here; the page hears back only through callData.
        api.sendReq(payReq);
    }


    @Subscriber(tag = "CALL_PAY_DATA")
    public void callData(String jsId) {
        Log.e("", "");
        // If no weChatPay call has stored a handler yet, the event is dropped.
        if(handler!=null){
            handler.onMessage(jsId);
        }
    }

    @JavascriptInterface
    public void riskAssessment(JSONObject jsonObject) {
        String riskLevel = jsonObject.optString("riskLevelDesc");
        EventBus.getDefault().post(riskLevel, "UPDATE_RISK_LEVEL");
    }
    /**
     * Same post as the one-argument overload, but it also tells the page through onFinish that the
     * call has completed.
     */
    @JavascriptInterface
    public void riskAssessment(JSONObject jsonObject,WebViewCallback callback) {
        String riskLevel = jsonObject.optString("riskLevelDesc");
        EventBus.getDefault().post(riskLevel, "UPDATE_RISK_LEVEL");
        callback.onFinish();
    }

    @JavascriptInterface
    public void getInvestAttestationResult(JSONObject jsonObject) {
        //修改为已认证
        UserSession.getInstance(ApplicationHolder.getApplication()).saveValue("authStatus", "APPROVE_SUCCESS");
        // The status is marked approved locally without reading the payload, and then broadcast.
        EventBus.getDefault().post( "APPROVE_SUCCESS", "UPDATE_INVEST_STATUS");

        EventBus.getDefault().post(jsonObject, "CLOSE_WEB_PAGE");
    }


    @JavascriptInterface
    public void getInvestAttestationResult(JSONObject jsonObject,WebViewCallback callback) {
        Log.e("AttestationResult", jsonObject.toString());

        //修改为已认证
        UserSession.getInstance(ApplicationHolder.getApplication()).saveValue("authStatus", "APPROVE_SUCCESS");
        EventBus.getDefault().post("APPROVE_SUCCESS", "UPDATE_INVEST_STATUS");

        // Unlike the one-argument overload, this one posts no CLOSE_WEB_PAGE and signals
        // completion through the callback instead.
        callback.onFinish();
    }

    @JavascriptInterface
    public void shareSocial(JSONObject jsonObject) {
        EventBus.getDefault().post(jsonObject,"WEB_SHARE");
    }

    @JavascriptInterface
    public void updateShareInfo(JSONObject jsonObject) {
        EventBus.getDefault().post(jsonObject,"UPDATE_WEB_SHARE_DATA");
    }


    @JavascriptInterface
    public void jumpManageMoneyPage(JSONObject jsonObject) {
        // Ignores the payload and posts an empty string.
        EventBus.getDefault().post("","JUMP_MANAGE_MONEY");
    }

    @JavascriptInterface
    public void login(JSONObject jsonObject) {
        if (jsonObject != null) {
            String url = jsonObject.optString("url");
            String title = jsonObject.optString("title");
            String returnUrl = null;
            try {
                returnUrl = "link=" + URLEncoder.encode(url, "UTF-8") + "&title=" + URLEncoder.encode(title, "UTF-8");
                EventBus.getDefault().post(returnUrl,"JUMP_LOGIN");

                // Posted after JUMP_LOGIN, so subscribers see the login request before the close.
                // If encoding throws, neither event is posted.
                EventBus.getDefault().post(jsonObject,"CLOSE_WEB_PAGE");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {

            // With no payload, the login is requested with an empty string and the close event
            // carries null.
            EventBus.getDefault().post("","JUMP_LOGIN");
            EventBus.getDefault().post(jsonObject,"CLOSE_WEB_PAGE");
        }
    }

    @JavascriptInterface
    public void refreshUserInfo(JSONObject jsonObject) {
        EventBus.getDefault().post("","REFRESH_USER_INFO");
    }

    @JavascriptInterface
    public void openWebViewInH5(JSONObject jsonObject) {
        String url = jsonObject.optString("url");
        WebEntity webEntity = new WebEntity();
        webEntity.setUrl(url);
        webEntity.showTitleBar = false;
        webEntity.setShareEnabled(false);
        Log.e("JsApi", webEntity.getUrl());
        // ARouter's withObject serializes webEntity through the registered SerializationService,
        // here the fastjson service at /service/json. The new screen therefore receives it as
        // JSON.
        ARouter.getInstance().build("/index/main/MQWebActivity").withObject("webEntity", webEntity).withBoolean("notCanAddIsApp",true).navigation();

    }



    @JavascriptInterface
    public void syncTradePwd(JSONObject jsonObject) {
        String isSetTradePwd = jsonObject.optString("tradePwd");
        EventBus.getDefault().post(isSetTradePwd,"SYNC_TRADE_PWD");
    }

    @JavascriptInterface
    public void navigation(JSONObject jsonObject) {
        EventBus.getDefault().post(jsonObject,"NAVIGATION_UPDATE_TITIEBAR");
    }


    @JavascriptInterface
    public void pageRouter(JSONObject jsonObject) {
        EventBus.getDefault().post(jsonObject, "page_router");
    }

    @JavascriptInterface
    public void goHomePage(JSONObject jsonObject) {
        if (null == jsonObject) {
            return;
        }
                 // Posts "" when csUserId is absent; only a null payload stops the post.
                 String  csUserId = jsonObject.optString("csUserId");
        EventBus.getDefault().post(csUserId,"go_home_page");
    }

    @JavascriptInterface
    public String  testSyn(JSONObject jsonObject) throws JSONException {
        // Returns its value to the caller directly. getString throws JSONException when "msg" is
        // missing, unlike the optString reads used elsewhere.
        return jsonObject.getString("msg") + "［syn call］";
    }
}
