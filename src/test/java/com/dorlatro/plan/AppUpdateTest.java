/*
 * Tests the update flow from Dart's APP_UPDATE call through AppUpdateDialog, the shadow
 * DownloadManager, the progress dialog and the install intent. It also drives
 * AndroidOPermissionActivity through its outcomes. Each test starts from a launched MainActivity
 * with storage and camera granted and an empty queue of started activities. It then fakes download
 * progress and completion with the shadow request and broadcasts, and checks the dialogs and
 * intents that result.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.dorlatro.plan.appdownload.AndroidOPermissionActivity;
import com.dorlatro.plan.appdownload.AppUpdateDialog;
import com.dorlatro.plan.appdownload.listener.DownloadCallback;
import com.dorlatro.plan.appdownload.listener.DownloadProgressDialog;
import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * A forced update whose download URL names an APK, with two notes.
     */
    private static final String APK_UPDATE = "{\"hasUpdate\":true,\"needForceUpdate\":true,"
            + "\"downloadUrl\":\"https://dl.example/plan.apk\",\"additionalInfo\":[\"修复问题\",\"提升性能\"]}";

    private ActivityController<MainActivity> controller;

    @Before
    public void start() {
        controller = AppHarness.launch();
        AppHarness.grantStorageAndCamera();
        // Empties the queue of started activities, so getNextStartedActivity() in a test returns
        // only what that test caused.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // the launch's permission request
        }
    }

    @Test
    public void apkUpdateDownloadsReportsProgressAndInstalls() {
        // With installs allowed, completion goes straight to the install intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        long id = submitUpdate();

        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(Uri.parse("https://dl.example/plan.apk"), request.getUri());
        assertEquals("application/vnd.android.package-archive", request.getMimeType());
        // 40 of 100 bytes, as the progress dialog should show them.
        request.setTotalSize(100);
        request.setBytesSoFar(40);
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        AppHarness.idle();
        DownloadProgressDialog progress = (DownloadProgressDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof DownloadProgressDialog).findFirst().get();
        assertEquals(100, progress.getMax());
        assertEquals(40, progress.getProgress());

        request.setBytesSoFar(100);
        // The broadcast carries the enqueued id, so the receiver's id check passes.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHarness.idle();
        // The progress dialog is gone once completion has been handled.
        assertFalse(progress.isShowing());
        Intent install = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The authority is the package name plus ".provider", as installApk() builds it.
        assertEquals("content://com.dorlatro.plan.provider/downloads/update.apk", install.getDataString());
    }

    @Test
    public void completionAsksForTheInstallPermissionWhenNotAllowed() {
        // With installs not allowed, completion must open the permission screen rather than the
        // installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        long id = submitUpdate();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        AppHarness.idle();
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AndroidOPermissionActivity.class.getName(), next.getComponent().getClassName());
        // The static callback was set, so the screen's outcome can reach the install step.
        assertTrue(AndroidOPermissionActivity.listener != null);
    }

    @Test
    public void otherUpdatesOpenTheLinkAndAnEmptyUrlToasts() {
        // Without needForceUpdate, the dialog shows its close image. A non-APK link such as a
        // market URL is opened with ACTION_VIEW rather than downloaded.
        AppHarness.callFromDart(Flutter.APP_UPDATE, "{\"hasUpdate\":true,\"downloadUrl\":\"market://details?id=x\",\"additionalInfo\":[]}");
        AppUpdateDialog dialog = (AppUpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.closeImg).getVisibility());
        dialog.findViewById(R.id.submitBtn).performClick();
        Intent view = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("market://details?id=x", view.getDataString());

        AppHarness.callFromDart(Flutter.APP_UPDATE, "{\"hasUpdate\":true,\"downloadUrl\":\"\",\"additionalInfo\":[]}");
        // An empty download URL shows a toast instead of a dialog.
        assertEquals("下载地址错误", ShadowToast.getTextOfLatestToast());
        AppHarness.callFromDart(Flutter.APP_UPDATE, "{\"hasUpdate\":true,\"downloadUrl\":\"https://dl.example/a.apk\"}");
        // No new dialog appears for this call, so the latest dialog is still the first one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void installPermissionScreenReportsGrantOrCancel() {
        // The three screens below should report complete, then error, then complete, in that
        // order.
        List<String> outcomes = new ArrayList<>();
        AndroidOPermissionActivity.listener = new DownloadCallback() {
            @Override
            public void onComplete() {
                outcomes.add("complete");
            }

            @Override
            public void onError() {
                outcomes.add("error");
            }
        };
        AndroidOPermissionActivity granted = Robolectric.buildActivity(AndroidOPermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(granted).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, request.requestedPermissions);
        // A granted result finishes the screen and calls onComplete.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());

        AndroidOPermissionActivity denied = Robolectric.buildActivity(AndroidOPermissionActivity.class).setup().get();
        // The first screen's request code and permissions are reused. A denial shows a dialog
        // whose negative button finishes the screen with onError.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(settings.isShowing());
        settings.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();
        assertTrue(denied.isFinishing());

        AndroidOPermissionActivity allowed = Robolectric.buildActivity(AndroidOPermissionActivity.class).setup().get();
        allowed.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        ShadowActivity.IntentForResult settings2;
        // The screen also started permission requests for result, so entries are skipped until the
        // unknown-sources settings intent.
        do { // past the permission requests
            settings2 = shadowOf(allowed).getNextStartedActivityForResult();
        } while (!Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(settings2.intent.getAction()));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Install is allowed by now, so a canceled result from settings still counts as complete.
        shadowOf(allowed).receiveResult(settings2.intent, Activity.RESULT_CANCELED, null);
        assertTrue(allowed.isFinishing());
        assertEquals(Arrays.asList("complete", "error", "complete"), outcomes);
    }

    /**
     * The update dialog for an APK, with its joined notes and no close button; submit starts the
     * download.
     */
    private long submitUpdate() {
        // Goes through AppHarness.callFromDart, which idles the looper, so the dialog is shown
        // when this returns.
        AppHarness.callFromDart(Flutter.APP_UPDATE, APK_UPDATE);
        AppUpdateDialog dialog = (AppUpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("修复问题\n提升性能", ((TextView) dialog.findViewById(R.id.messageTxt)).getText().toString());
        // A forced update hides the close image.
        assertEquals(View.GONE, dialog.findViewById(R.id.closeImg).getVisibility());
        dialog.findViewById(R.id.submitBtn).performClick();
        assertFalse(dialog.isShowing());
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        try (Cursor enqueued = manager.query(new DownloadManager.Query())) {
            assertTrue(enqueued.moveToFirst());
            // Exactly one download is enqueued, and its COLUMN_ID is the id the tests match
            // against.
            assertEquals(1, enqueued.getCount());
            return enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        }
    }
}
