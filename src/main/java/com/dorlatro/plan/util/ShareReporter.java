package com.dorlatro.plan.util;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import com.dorlatro.plan.tracking.TrackEvent;

/**
 * 分享上报到埋点
 **/
public class ShareReporter {

    /**
     * 对分享后的相关信息进行上报
     * @param source 表示从哪里分享收益 是积分商城 || 赚钱 || 推广中心分享
     * @param shareChannel 表示分享的渠道
     * @param url 表示分享的链接
     */
    public static void reportShare(String source, String shareChannel, String url){
        try {
            // Subscribers receive the JSON as a String and must register under this exact tag.
            JSONObject jsonObject = (new JSONObject()).put("share_source",source).put("share_type",shareChannel).put("share_url",url);
            EventBus.getDefault().post(jsonObject.toString(), "mq://dorlatro.com/event/appShareEvent");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * H5 SDK 上报
     * @param pid
     * @param url
     * @param eventCode
     * @param type
     * @param value
     */
    public static void reportWebEvent(
            String pid, String url, String eventCode, String type, String value) {
        // The event is dropped when pid or url is empty. The event kind is always TYPE_CLICK, and
        // type is passed as a separate field.
        if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new TrackEvent(pid, url, eventCode, TrackEvent.TYPE_CLICK, type, value),
                    "WEB_REPORT");
        }
    }

}
