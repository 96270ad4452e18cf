// Stand-in for the SensorsData analytics SDK, a data sink the machines lack: events go to the log.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.deeplink.SensorsDataDeepLinkCallback;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataAPI {
    private static final SensorsDataAPI INSTANCE = new SensorsDataAPI();

    private final JSONObject superProperties = new JSONObject();
    private SensorsDataDynamicSuperProperties dynamicSuperProperties;
    private String serverUrl;

    public static void startWithConfigOptions(Context context, SAConfigOptions options) {
        INSTANCE.serverUrl = options.serverUrl;
    }

    public static SensorsDataAPI sharedInstance() {
        return INSTANCE;
    }

    public void trackInstallation(String eventName, JSONObject properties) {
        track(eventName, properties);
    }

    public void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties properties) {
        this.dynamicSuperProperties = properties;
    }

    /**
     * The callback is dropped in this stub, so it is never called; the real SDK keeps it and calls
     * it when a deep link opens the app.
     */
    public void setDeepLinkCallback(SensorsDataDeepLinkCallback callback) {
    }

    /**
     * Writes the event to the log, with the registered and the dynamic super properties merged in.
     */
    void track(String eventName, JSONObject properties) {
        JSONObject event = new JSONObject();
        merge(event, superProperties);
        if (dynamicSuperProperties != null) {
            merge(event, dynamicSuperProperties.getDynamicSuperProperties());
        }
        merge(event, properties);
        // Events only go to the log in this stub; the real SDK queues them and sends them to the
        // configured server URL.
        Log.i("SensorsData", eventName + " " + event + " -> " + serverUrl);
    }

    private static void merge(JSONObject into, JSONObject from) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                into.put(key, from.opt(key));
            } catch (JSONException e) {
                Log.e("SensorsData", key, e);
            }
        }
    }
}
