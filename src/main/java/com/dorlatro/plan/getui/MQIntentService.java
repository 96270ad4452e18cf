/*
 * Receives callbacks from the push SDK's intent service and turns them into app actions. A new
 * client id is posted on the EventBus under the tag "cid_refresh" and saved in UserSession. A
 * pass-through message payload is read as JSON and shown as a local notification through
 * NotificationHelper. The pushUrl from that JSON travels in the notification's click intent. The
 * remaining callbacks (online state, command results, notification arrival and click, service pid)
 * only write to the log.
 */
package com.dorlatro.plan.getui;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.dorlatro.plan.ApplicationHolder;
import com.dorlatro.plan.util.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class MQIntentService extends GTIntentService {
    private static List<String> messageCache = new ArrayList<>();

    /**
     * 接收cid
     */
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("MQIntentService", "onReceiveClientId -> " + "clientid = " + clientid);
        // Subscribers tagged "cid_refresh" receive the new id first; it is then stored in
        // UserSession so it outlasts this callback.
        EventBus.getDefault().post(clientid, "cid_refresh");
        UserSession session = new UserSession(ApplicationHolder.getApplication());
        session.setGeTuiCid(clientid);
    }

    /**
     * 透传消息
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            Log.e("MQIntentService", "receiver payload = null");
        } else {
            // The bytes are decoded with the platform default charset, which is UTF-8 on Android,
            // so the sender must encode the JSON the same way for non-ASCII titles to survive.
            String data = new String(payload);
            Log.d("MQIntentService", "receiver payload = " + data);
            //展示通知
            try {
                // optString yields an empty string for a missing key, so a payload like
                // {"title":"Hi"} still shows a notification with empty content and pushUrl. Only
                // malformed JSON or a failure inside showNotification reaches the catch, and then
                // nothing is shown.
                JSONObject json = new JSONObject(data);
                NotificationHelper.showNotification(
                        json.optString("pushUrl"),
                        json.optString("title"),
                        json.optString("content")
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * cid 离线上线通知
     */
    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.d("MQIntentService", "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    /**
     * 各种事件处理回执
     */
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        // Command results are only logged; nothing here acts on them.
        Log.d("MQIntentService", "onReceiveCommandResult -> " + cmdMessage);
    }

    //点击通知消息
    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gTNotificationMessage) {
        // These fields are read only for the log line; a click triggers no navigation in this
        // method.
        String appid = gTNotificationMessage.getAppid();
        String taskid = gTNotificationMessage.getTaskId();
        String messageid = gTNotificationMessage.getMessageId();
        String pkg = gTNotificationMessage.getPkgName();
        String cid = gTNotificationMessage.getClientId();

        Log.d("MQIntentService", "onNotificationMessageClicked -> " + "appid = " + appid
                + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + gTNotificationMessage.getTitle()
                + "\ncontent = " + gTNotificationMessage.getContent());

    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.d("MQIntentService", "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gTNotificationMessage) {
        // Arrival is only logged, with the same fields as a click.
        String appid = gTNotificationMessage.getAppid();
        String taskid = gTNotificationMessage.getTaskId();
        String messageid = gTNotificationMessage.getMessageId();
        String pkg = gTNotificationMessage.getPkgName();
        String cid = gTNotificationMessage.getClientId();

        Log.d("MQIntentService", "onNotificationMessageArrived -> " + "appid = " + appid
                + "\ntaskid = " + taskid + "\nmessageid = " + messageid + "\npkg = " + pkg
                + "\ncid = " + cid + "\ntitle = " + gTNotificationMessage.getTitle()
                + "\ncontent = " + gTNotificationMessage.getContent());
    }
}
