// Stand-in for the SensorsData analytics SDK, a data sink the machines lack: events go to the log.
package com.sensorsdata.analytics.android.sdk.deeplink;

public interface SensorsDataDeepLinkCallback {
    void onReceive(String url, boolean success, long appCallLatency);
}
