// Stand-in for the SensorsData analytics SDK, a data sink the machines lack: events go to the log.
package com.sensorsdata.analytics.android.sdk;

import org.json.JSONObject;

public interface SensorsDataDynamicSuperProperties {
    JSONObject getDynamicSuperProperties();
}
