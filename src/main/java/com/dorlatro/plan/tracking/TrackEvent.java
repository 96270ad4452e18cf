/*
 * Holds one tracking event's six string fields and writes them out as a JSON object string in
 * getData().
 */
package com.dorlatro.plan.tracking;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An H5 tracking event; getData() is what Flutter forwards to Dart.
 */
public class TrackEvent {
    public static final String TYPE_CLICK = "click";

    private final String pid;
    private final String url;
    private final String eventCode;
    private final String eventType;
    private final String type;
    private final String value;

    public TrackEvent(String pid, String url, String eventCode, String eventType, String type, String value) {
        this.pid = pid;
        this.url = url;
        this.eventCode = eventCode;
        this.eventType = eventType;
        this.type = type;
        this.value = value;
    }

    public String getData() {
        try {
            // org.json's put removes the key when given a null value, so null fields are left out
            // of the JSON.
            return new JSONObject()
                    .put("pid", pid)
                    .put("url", url)
                    .put("eventCode", eventCode)
                    .put("eventType", eventType)
                    .put("type", type)
                    .put("value", value)
                    .toString();
        } catch (JSONException e) {
            // A failed build yields an empty JSON object rather than null.
            return "{}";
        }
    }
}
