// Stand-in for the SensorsData analytics SDK, a data sink the machines lack: events go to the log.
package com.sensorsdata.analytics.android.sdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAutoTrackHelper {

    /**
     * Only records an event in this stub and never loads the page, unlike the SensorsData SDK,
     * whose loadUrl2 calls loadUrl on the WebView.
     */
    public static void loadUrl2(View webView, String url) {
        track("$WebViewLoad", "url", url);
    }

    public static void trackViewOnClick(View view) {
        track("$AppClick", "element_id", view == null ? null : String.valueOf(view.getId()));
    }

    public static void trackDialog(DialogInterface dialog, int which) {
        track("$AppClick", "dialog_button", String.valueOf(which));
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle bundle) {
    }

    public static void trackFragmentResume(Object fragment) {
        track("$AppViewScreen", "screen_name", fragment.getClass().getName());
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
    }

    private static void track(String eventName, String key, String value) {
        try {
            SensorsDataAPI.sharedInstance().track(eventName, new JSONObject().put(key, value));
        } catch (JSONException e) {
            android.util.Log.e("SensorsData", eventName, e);
        }
    }
}
