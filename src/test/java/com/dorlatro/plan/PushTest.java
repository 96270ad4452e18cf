/*
 * Plays the push SDK's callbacks on MQIntentService against a launched app. A client id is
 * forwarded to Dart and saved in preferences, and a data message becomes a notification. Tapping
 * that notification starts MainActivity, which sends the push URL to Dart's router channel. All
 * steps share one service and one application context.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.getui.MQIntentService;
import com.dorlatro.plan.ui.MainActivity;
import com.igexin.sdk.message.GTTransmitMessage;

import io.flutter.plugin.common.MethodCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Getui's callbacks on MQIntentService, as the push side calls them. NotificationHelper keeps
 * the first application of the process: one test in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void clientIdAndPayloadBecomeCidAndATappableNotification() throws Exception {
        AppHarness.launch();
        Context app = RuntimeEnvironment.getApplication();
        MQIntentService service = Robolectric.buildService(MQIntentService.class).create().get();

        service.onReceiveClientId(app, "cid-9");
        MethodCall cid = AppHarness.lastCallToDart(Flutter.channel);
        assertEquals(Flutter.RESULT_GETUICID, cid.method);
        assertEquals("cid-9", cid.arguments);
        // Besides going to Dart on the main channel, the id is saved as geTuiCid in the
        // com.dorlatro.user preferences.
        assertEquals("cid-9", app.getSharedPreferences("com.dorlatro.user", 0).getString("geTuiCid", ""));

        GTTransmitMessage message = new GTTransmitMessage();
        // The payload is JSON: title and content fill the notification, and pushUrl is carried to
        // the tap.
        message.setPayload("{\"pushUrl\":\"mq://dorlatro.com/news?id=3\",\"title\":\"新消息\",\"content\":\"内容\"}".getBytes());
        service.onReceiveMessageData(app, message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("新消息", shadowOf(notification).getContentTitle().toString());
        assertEquals("内容", shadowOf(notification).getContentText().toString());

        // Sending the content intent and idling the harness runs the tap as the system would; the
        // URL reaches Dart whole, query included, as the argument of PUSH_URL.
        notification.contentIntent.send();
        AppHarness.idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MethodCall push = AppHarness.lastCallToDart(Flutter.ONLY_ONE_ROUTER);
        assertEquals(Flutter.PUSH_URL, push.method);
        assertEquals("mq://dorlatro.com/news?id=3", push.arguments);
    }
}
