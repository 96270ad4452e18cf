/*
 * Downloads an update APK with the system DownloadManager and installs it once the download
 * finishes. download() deletes any earlier file at the shared apkFile() path, enqueues the request
 * and keeps the returned id. resume() and release() register and unregister the progress observer
 * and the completion receiver as a pair, and the watching flag keeps each step from running twice.
 * Each change notice or completion broadcast for the stored id reads the byte counts by a query on
 * that id. Completion then installs the file, and from Android O it first opens
 * AndroidOPermissionActivity when installs are not yet allowed.
 */
package com.dorlatro.plan.appdownload;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.dorlatro.plan.appdownload.listener.DownloadCallback;

import java.io.File;

/**
 * Downloads the update APK with the system DownloadManager, reports its progress while resumed
 * and installs it when the download completes.
 */
public class AppDownloadManager {
    private static final String APK_NAME = "update.apk";
    /**
     * The observer is registered for descendants, so per-download URIs such as my_downloads/7 also
     * trigger it.
     */
    private static final Uri DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private final Activity activity;
    private final DownloadManager downloadManager;
    /**
     * -1 means nothing has been enqueued yet, and reportProgress() skips its query while this
     * holds.
     */
    private long downloadId = -1;
    private OnProgressListener progressListener;
    private boolean watching;

    /**
     * The observer's handler is on the main looper, so onChange, and with it the progress
     * listener, runs on the UI thread.
     */
    private final ContentObserver progressObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            reportProgress();
        }
    };

    private final BroadcastReceiver completeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_DOWNLOAD_COMPLETE is broadcast for every download, so only the id kept by
            // download() goes on.
            if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                // Progress is read once more before installing, so the listener sees the final
                // counts.
                reportProgress();
                install();
            }
        }
    };

    public AppDownloadManager(Activity activity) {
        this.activity = activity;
        this.downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public void setProgressListener(OnProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void download(String url, String title, String description) {
        // Removes the file left by an earlier update at the path that installApk() also opens.
        File apk = apkFile();
        if (apk.exists()) {
            apk.delete();
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The destination is the app's external Downloads directory under APK_NAME, the same file
        // apkFile() builds.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        // The returned id is the key for the progress query and for matching the completion
        // broadcast.
        downloadId = downloadManager.enqueue(request);
    }

    /**
     * Starts watching the download's progress and completion.
     */
    public void resume() {
        // Calling twice would register the observer and receiver twice, and release() removes each
        // only once.
        if (watching) {
            return;
        }
        watching = true;
        activity.getContentResolver().registerContentObserver(DOWNLOADS_URI, true, progressObserver);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // From API 33 the registration takes an explicit export flag; RECEIVER_EXPORTED lets the
        // broadcast from the download provider's process arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(completeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(completeReceiver, filter);
        }
    }

    public void release() {
        // unregisterReceiver throws on a receiver that is not registered, so release() without a
        // prior resume() must return here.
        if (!watching) {
            return;
        }
        watching = false;
        activity.getContentResolver().unregisterContentObserver(progressObserver);
        activity.unregisterReceiver(completeReceiver);
    }

    private void reportProgress() {
        if (downloadId == -1 || progressListener == null) {
            return;
        }
        // The filter by id gives at most one row, and try-with-resources closes the cursor.
        try (Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId))) {
            if (cursor != null && cursor.moveToFirst()) {
                long current = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // DownloadManager reports -1 here while the size is still unknown.
                long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // For 40 of 100 bytes the listener gets onProgress(40, 100).
                progressListener.onProgress((int) current, (int) total);
            }
        }
    }

    /**
     * From Android O the app may first have to be allowed to install packages.
     */
    private void install() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            // The callback is held in a static field, so the permission screen can hand its
            // outcome back here: onComplete installs, and onError does nothing.
            AndroidOPermissionActivity.listener = new DownloadCallback() {
                @Override
                public void onComplete() {
                    installApk();
                }

                @Override
                public void onError() {
                }
            };
            activity.startActivity(new Intent(activity, AndroidOPermissionActivity.class));
        } else {
            installApk();
        }
    }

    private void installApk() {
        File apk = apkFile();
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK starts it as a task
        // of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    private File apkFile() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), APK_NAME);
    }

    /**
     * Both values are byte counts, cast from the cursor's long columns.
     */
    public interface OnProgressListener {
        void onProgress(int current, int total);
    }
}
