/*
 * Wraps a click listener so that repeated clicks are dropped: a click reaches the delegate only
 * when more than intervalMillis has passed since the last forwarded one, yet every click is still
 * reported to the analytics helper.
 */
package com.dorlatro.plan.view.click;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0L;

    private int intervalMillis = 300;

    private View.OnClickListener delegate = null;

    public DebouncedClickListener(View.OnClickListener listener) {
        delegate = listener;
    }

    public static DebouncedClickListener of(View.OnClickListener listener) {
        return new DebouncedClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // Strict comparison with 300 ms: after a forwarded click at 1000, a click at 1300 is
        // dropped and one at 1301 passes.
        if (currentTime - lastClickTime > intervalMillis) {
            lastClickTime = currentTime;
            if (delegate != null) {
                delegate.onClick(v);
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
