/*
 * Filters clicks before they reach singleClick. onClick drops a click while the activity is
 * missing or finishing, or when it comes within intervalMillis of the last accepted click. An
 * accepted click can first hide the soft keyboard.
 */
package com.dorlatro.plan.tracking;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * A click reaches singleClick only while the activity is not finishing and when the last
 * accepted click is more than the interval ago.
 */
public abstract class SafeClickListener implements View.OnClickListener {
    private final int intervalMillis;
    private final Activity activity;
    private final boolean hideKeyboard;
    /**
     * Starts at 0, so the first click always passes. Rejected clicks leave it unchanged: with 500
     * ms, clicks at 1000, 1400 and 1501 are accepted, dropped (400 <= 500) and accepted (501 >
     * 500).
     */
    private long lastClickTime;

    public SafeClickListener(int intervalMillis, Activity activity) {
        this(intervalMillis, activity, false);
    }

    public SafeClickListener(int intervalMillis, Activity activity, boolean hideKeyboard) {
        this.intervalMillis = intervalMillis;
        this.activity = activity;
        this.hideKeyboard = hideKeyboard;
    }

    public abstract void singleClick(View v);

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        if (activity == null || activity.isFinishing() || now - lastClickTime <= intervalMillis) {
            return;
        }
        lastClickTime = now;
        if (hideKeyboard) {
            View focus = activity.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Uses the focused view's window token, or the clicked view's when nothing has focus.
            imm.hideSoftInputFromWindow((focus != null ? focus : v).getWindowToken(), 0);
        }
        singleClick(v);
    }
}
