package com.dorlatro.plan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlatro.plan.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class WeChatShare {

    View contentView = null;

    public static WeChatShare instance;

    private PopupWindow popupWindow;

    public static WeChatShare getInstance(){
        if(instance == null){
            instance = new WeChatShare();
        }
        return instance;
    }

    /**
     * Appends the current time in milliseconds to the prefix, giving "webpage" followed by the
     * millisecond digits; a null prefix yields the digits alone.
     */
    private static String appendTimestamp(String prefix) {
        if (prefix == null) {
            return String.valueOf(System.currentTimeMillis());
        }
        return prefix + System.currentTimeMillis();
    }


    public static void shareWebpage(Context context, int type, Map<String, String> params) {
        // Each value is percent-decoded here and the link is decoded once more below, so a
        // shareUrl holding "%253F" becomes "%3F" here and "?" after the second pass.
        String url = Uri.decode(params.get("shareUrl"));
        String title = Uri.decode(params.get("title"));
        String description = Uri.decode(params.get("content"));
        String imgurl = Uri.decode(params.get("imageUrl"));

        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        if (!wxapi.isWXAppInstalled()) {
            ToastHelper.getInstance().showToast(context,"请先安装微信");
        }
        WXWebpageObject webpage = new WXWebpageObject();
        try {
            url =url.replace("http://","");
            url = URLDecoder.decode(url,"UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapUtils.decodeSampled(imgurl);
        // Without a thumbnail the share is abandoned with a toast, and nothing is sent.
        if (thumb == null) {
            ToastHelper.getInstance().showToast(context,"分享图片下载失败！");
            return;
        }
        msg.thumbData = BitmapUtils.compressToSize(thumb, 30000L, true);

        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = appendTimestamp("webpage");
        request.message = msg;
        // type is passed straight through as the WeChat scene, so the caller chooses between chat
        // and Moments with the SDK's scene constants.
        request.scene = type;
        wxapi.sendReq(request);

    }
    private void onCancelClick(View v){
        this.popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    private void shareToMoments(IWXAPI api, Context context, SendMessageToWX.Req req, String source, WXWebpageObject webpage, View v){
        if(!api.isWXAppInstalled()){
            ToastHelper.getInstance().showToast(context,"请先安装微信");
        }
        // Overwrites the scene on the request shared by both popup buttons, so whichever button is
        // pressed decides where the same message goes.
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);

        ShareReporter.reportShare(source,"朋友圈",webpage.webpageUrl);
        WeChatShare.this.popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    private void shareToWeChat(IWXAPI api, Context context, SendMessageToWX.Req req, String source, WXWebpageObject webpage, View v){
        if(!api.isWXAppInstalled()){
            ToastHelper.getInstance().showToast(context,"请先安装微信");
        }
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

        ShareReporter.reportShare(source,"微信",webpage.webpageUrl);
        WeChatShare.this.popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
    private void onLayoutClick(View v){
        this.popupWindow.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    /**
     * Shows both the friend and the Moments buttons.
     */
    public void showSharePopup(Context context, View parent, String title, String bref, String targetUrl, String imgUrl, String defaultSmall, String source){
        showSharePopupWithOptions(context,parent,title,bref,targetUrl ,imgUrl,   defaultSmall, source,true,true);
    }

    public  void showSharePopupWithOptions(Context context, View parent, String title, String bref, String targetUrl, String imgUrl, String defaultSmall, String source,boolean hasFriend,boolean hasMoment) {
        // Only one popup can show at a time, because the field holds the latest window.
        if(isPopupShowing()){
            return;
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popwin_share_layout, null);
        // 设置按钮的点击事件
        TextView weChatTxt = contentView.findViewById(R.id.weChatTxt);
        TextView weChatCircleTxt = contentView.findViewById(R.id.weChatCircleTxt);
        LinearLayout mainLayout = contentView.findViewById(R.id.mainLayout);
        TextView cancelBtn = contentView.findViewById(R.id.cancleBtn);
        weChatTxt.setVisibility(hasFriend ? View.VISIBLE : View.GONE);
        weChatCircleTxt.setVisibility(hasMoment ? View.VISIBLE : View.GONE);
        // A tap on mainLayout that no button handles closes the popup without sharing.
        mainLayout.setOnClickListener(v->
            onLayoutClick(v)
        );
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        WXWebpageObject webpage = new WXWebpageObject();
        try {
            targetUrl = targetUrl.replace("http://","");
            targetUrl = URLDecoder.decode(targetUrl,"UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        webpage.webpageUrl = targetUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = bref;
        Bitmap thumb = null;
        // Tries imgUrl first and falls back to defaultSmall; if both fail, a toast is shown and
        // the method returns before any popup is created.
        if(imgUrl != null){
            thumb = BitmapUtils.decodeSampled(imgUrl);
        }
        if(thumb == null){
            thumb = BitmapUtils.decodeSampled(defaultSmall);
        }
        if (thumb == null) {
            ToastHelper.getInstance().showToast(context,"分享图片下载失败！");
            return;
        }
        msg.thumbData = BitmapUtils.compressToSize(thumb, 30000L, true);
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = appendTimestamp("webpage");
        request.message = msg;
        weChatTxt.setOnClickListener(v->
            this.shareToWeChat(wxapi,context,request,source,webpage,v)
        );
        weChatCircleTxt.setOnClickListener(v->
            this.shareToMoments(wxapi,context,request,source,webpage,v)
        );
        cancelBtn.setOnClickListener(v->
            onCancelClick(v)
        );

        // A background drawable is set because on older Android versions PopupWindow needs one to
        // dismiss on an outside touch; with focusable true, the back key also closes it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击外部可以消失
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗体可点击
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
    }

    /**
     * Returns false until the first popup has been created.
     */
    public boolean isPopupShowing(){
        if(popupWindow != null){
            return popupWindow.isShowing();
        }else{
            return false;
        }
    }
}
