/*
 * Collects device and app facts for the rest of the app: the OS release, the secure Android ID,
 * the shorter screen side in pixels, dp-to-pixel conversion and the installed version name, plus a
 * table pairing file extensions with MIME types. The static getters need no instance, while the
 * others go through the lazily created shared instance and read everything from the Context passed
 * in, keeping no per-call state.
 */
package com.dorlatro.plan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.text.SimpleDateFormat;

public class DeviceInfo {

    /**
     * Each row is {extension, MIME type}, with lower-case extensions and no dot; several JPEG
     * spellings map to the same type, and the last row pairs the empty extension with the wildcard
     * type.
     */
    public final static String[][] MIME_TYPES = {
            // 文件格式--MIME类型
            {"pdf", "application/pdf"},
            {"zip", "application/zip"},
            {"mp4", "video/mp4"},
            {"mov", "video/quicktime"},
            {"doc", "application/msword"},


            // PNG图像
            {"png", "image/png"},

            // 无压缩的点阵图
            {"nbmp", "image/nbmp"},

            // JPEG compressed graphic image file
            {"jpe", "image/jpeg"},

            // JPEG compressed graphic image file
            {"jpeg", "image/jpeg"},

            // JPEG compressed graphic image file
            {"jpg", "image/jpeg"},

            // JPEG Interchange Format File
            {"jpz", "image/jpeg"},
            {"ppt", "application/vnd.ms-powerpoint"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"", "*/*"}


    };

    private static DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }

        return instance;
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    /**
     * Returns the smaller of the current display width and height, so the result does not change
     * with orientation; a 1080 by 2340 screen gives 1080 in both portrait and landscape.
     */
    public int getShortSide(Context ctx) {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();

        if (displayMetrics.widthPixels > displayMetrics.heightPixels) {
            return displayMetrics.heightPixels;
        } else {
            return displayMetrics.widthPixels;
        }
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public int dpToPx(Context context, float dpValue) {
        // applyDimension multiplies by the display density and the cast truncates, so 10 dp at
        // density 2.625 gives 26.25 and returns 26.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getApplicationContext().getResources().getDisplayMetrics());
    }


    public String getVersionName(Context context) {
        // 获取packagemanager的实例
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        // Stays empty when the package lookup fails, because the exception is swallowed.
        return versionName;
    }
}
