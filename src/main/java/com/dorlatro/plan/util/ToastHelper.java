/*
 * Lazily created singleton that shows short toasts, centered by default.
 */
package com.dorlatro.plan.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastHelper {

    public static ToastHelper instance;

    private ToastHelper() {

    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            instance = new ToastHelper();
        }
        return instance;
    }

    public void showToast(Activity activity, String tips) {
        showToastAt(activity, tips, Gravity.CENTER, 0, 0);
    }

    /**
     * Toasts for an activity that is finishing are dropped. gravity and offsets go straight to
     * Toast.setGravity.
     */
    public void showToastAt(Activity activity, String tips, int gravity, int xOffset, int yOffset) {

        if (!activity.isFinishing()) {
            Toast toast = Toast.makeText(activity, tips, Toast.LENGTH_SHORT);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        }
    }

    /**
     * An argument typed as Activity selects the Activity overload. This one has neither the
     * finishing check nor the custom position.
     */
    public void showToast(Context context, String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
    }

}
