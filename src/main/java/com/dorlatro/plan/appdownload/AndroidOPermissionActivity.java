/*
 * Gets permission to install downloaded APK updates and reports the outcome through the static
 * DownloadCallback. On API 26+ onCreate asks for REQUEST_INSTALL_PACKAGES; a grant calls
 * onComplete and finishes, a denial shows a dialog. "Settings" opens this app's unknown-sources
 * screen and onActivityResult then checks canRequestPackageInstalls to choose onComplete or
 * onError; "Cancel" calls onError. Below API 26 the activity finishes without calling the
 * listener.
 */
package com.dorlatro.plan.appdownload;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.dorlatro.plan.R;
import com.dorlatro.plan.appdownload.listener.DownloadCallback;
import com.dorlatro.plan.ui.base.MqBaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AndroidOPermissionActivity extends MqBaseActivity {

    private static final int REQUEST_CODE = 1;
    private AlertDialog dialog;
    /**
     * Static, so the caller assigns it before starting the activity; onDestroy clears it, so each
     * launch needs a fresh assignment.
     */
    public static DownloadCallback listener;

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage("为了正常升级 示例 APP，请点击设置按钮，允许安装未知来源应用，本功能只限用于 示例 APP版本升级");
        builder.setPositiveButton("设置", (dialogInterface, i) -> {
            onSettingsClick(dialogInterface, i);
        });
        builder.setNegativeButton("取消", (dialogInterface, i) -> {
            onCancelClick(dialogInterface, i);
        });
        dialog = builder.create();
        dialog.show();
    }

    //点击取消
    private void onCancelClick(DialogInterface dialogInterface, int i) {
        if (listener != null) {
            listener.onError();
        }
        // The activity finishes right after the dialog closes, and onError has already been sent.
        dialog.dismiss();
        finish();
        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
    }

    private void openInstallSettings() {
        // The "package:" URI opens the settings page for this app alone instead of the full list.
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, REQUEST_CODE);
    }

    // 点击设置
    private void onSettingsClick(DialogInterface dialogInterface, int i) {
        openInstallSettings();
        // The activity stays open so onActivityResult can report the result when the settings
        // screen returns.
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackDialog(dialogInterface, i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns no result code, so the permission itself tells the outcome.
        if (requestCode == REQUEST_CODE && getPackageManager().canRequestPackageInstalls()) {
            if (listener != null) {
                listener.onComplete();
            }
        } else {
            if (listener != null) {
                listener.onError();
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Install permission exists only from API 26, so older versions need no request here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_CODE);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a callback from outliving this screen; onError or onComplete must already have
        // been sent before finish.
        listener = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial
            // and leads to the settings dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (listener != null) {
                    listener.onComplete();
                }
                finish();
            } else {
                showSettingsDialog();
            }
        }
    }
}
