/*
 * Adds nothing to ProgressDialog; its own type lets callers and tests tell the update's progress
 * dialog apart from other dialogs.
 */
package com.dorlatro.plan.appdownload.listener;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows the update download's progress.
 */
public class DownloadProgressDialog extends ProgressDialog {
    public DownloadProgressDialog(Context context) {
        super(context);
    }
}
