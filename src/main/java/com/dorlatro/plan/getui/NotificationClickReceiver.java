package com.dorlatro.plan.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorlatro.plan.tracking.EventBusHelper;

import org.simple.eventbus.EventBus;

public class NotificationClickReceiver extends BroadcastReceiver {

    public NotificationClickReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        //设置启动的Activity
        intent.setClassName(context, "com.dorlatro.plan.ui.MainActivity");
        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        // CLEAR_TOP drops activities above an existing MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Set by NotificationHelper.createPendingIntent; null if the extra is absent.
        String pushUrl = intent.getStringExtra("pushUrl");
        EventBus.getDefault().post(pushUrl, "push_url_to_flutter");
        EventBusHelper.getInstance().postWithTag("exitApp", "exit_app");
    }
}
