/*
 * Builds and posts local notifications for push payloads. showNotification picks a builder by API
 * level: on Android 8.0 and later it registers a high-importance channel and uses
 * NotificationCompat, otherwise it uses createNotificationBuilder. Both paths attach a
 * PendingIntent from createPendingIntent that broadcasts to NotificationClickReceiver with the
 * pushUrl extra. The static appContext and notificationId are shared across calls, and each post
 * uses a fresh id so notifications stack instead of replacing each other.
 */
package com.dorlatro.plan.getui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorlatro.plan.ApplicationHolder;
import com.dorlatro.plan.R;
import com.dorlatro.plan.util.UrlParamParser;

public class NotificationHelper {

    /**
     * Captured once when the class loads, so ApplicationHolder must already hold the application
     * before anything here is first used.
     */
    private static Context appContext = ApplicationHolder.getApplication();
    /**
     * Pre-incremented before each notify, so the first notification gets id 2, the next 3, and so
     * on.
     */
    private static int notificationId = 1;
    public static String channelId = "demo_crm";

    /**
     * 构建点击Intent
     */
    public static PendingIntent createPendingIntent(String pushUrl, String title, String content, int flags) {
        Uri.parse(pushUrl).getAuthority();
        UrlParamParser.getInstance().parseUrlParams(pushUrl);
        Intent localIntent = new Intent();
        //将推送地址传入 intent
        localIntent.putExtra("pushUrl", pushUrl);
        //给intent对应一个接收器，才能方法跳转到指定的activity
        localIntent.setClassName(appContext, "com.dorlatro.plan.getui.NotificationClickReceiver");
        // The request code falls in 1..1000: Math.random() gives [0,1), multiplying by 1000 and
        // casting gives 0..999, and adding 1 shifts it. Different codes keep PendingIntents for
        // different pushUrl extras apart, since intents that differ only in extras otherwise match
        // the same PendingIntent.
        return PendingIntent.getBroadcast(appContext, (int) (Math.random() * 1000) + 1, localIntent, flags);
    }

    /**
     * 显示通知
     */
    public static void showNotification(String pushUrl, String title, String content) {
        //通知管理
        NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Channels are required from API 26; creating a channel whose id already exists does not
        // add a second one, so repeating it on every call leaves a single channel.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channelId = "demo_crm";
            NotificationChannel channel = new NotificationChannel(channelId, "demo_push", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
            notification = new NotificationCompat.Builder(ApplicationHolder.getApplication(), channelId)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setContentIntent(createPendingIntent(pushUrl, title, content, PendingIntent.FLAG_IMMUTABLE))
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setTicker("您有一条新的通知")
                    .setDefaults(Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.push)
                    .build();
        } else {
            // Below API 26 there is no channel, and the builder's PRIORITY_HIGH takes the place of
            // the channel importance.
            notification = createNotificationBuilder(pushUrl, title, content).build();
        }
        notificationManager.notify(++notificationId, notification);
    }

    public static Notification.Builder createNotificationBuilder(String pushUrl, String title, String content) {
        Notification.Builder builder = new Notification.Builder(ApplicationHolder.getApplication())
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(createPendingIntent(pushUrl, title, content, PendingIntent.FLAG_IMMUTABLE))
                .setTicker("您有一条新的通知")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.push);       //自定义通知图标
        return builder;
    }
}
