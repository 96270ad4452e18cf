// Stand-in for the SensorsData analytics SDK, a data sink the machines lack: events go to the log.
package com.sensorsdata.analytics.android.sdk;

/**
 * Only the server URL matters here: events go to the log, not to a server.
 */
public class SAConfigOptions {
    final String serverUrl;

    public SAConfigOptions(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        return this;
    }

    public SAConfigOptions enableTrackAppCrash() {
        return this;
    }

    public SAConfigOptions enableJavaScriptBridge(boolean enable) {
        return this;
    }
}
