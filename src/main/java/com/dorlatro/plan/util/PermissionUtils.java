/*
 * Runs runtime permission requests for an activity: it sorts the denied permissions into those
 * that can be requested directly and those for which the system advises an explanation, then
 * either asks the system, shows an explanatory dialog, or reports that everything is already
 * granted. The two request methods differ only in the request code, 100 or the caller's. Grant
 * results arrive in the activity's onRequestPermissionsResult, and the callback fires only when
 * nothing is missing. A single static dialog is shared by both dialog methods, so at most one
 * explanation shows at a time.
 */
package com.dorlatro.plan.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.dorlatro.plan.view.IdentifyDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private static final String TAG = PermissionUtils.class.getSimpleName();

    /**
     * Kept across calls so that a later request can see a dialog is already showing and skip
     * creating another.
     */
    static IdentifyDialog dialog;

    private static final String[] PERMISSIONS = {
            "android.permission.RECORD_AUDIO",
            "android.permission.GET_ACCOUNTS",
            "android.permission.READ_PHONE_STATE",
            "android.permission.CALL_PHONE",
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * 根据要判断的权限值，得到权限集合
     */
    public static ArrayList<String> getUngrantedPermissions(Activity activity, String[] targetPermissions, boolean hasShowPermissionRationale) {
        // With the flag false, collects denied permissions for which no rationale is advised, such
        // as ones never asked for yet; with true, collects denied ones that should be explained.
        // Granted permissions appear in neither list. For example, CAMERA never requested goes to
        // the false list, and CAMERA refused once goes to the true list.
        ArrayList<String> tempList = new ArrayList<String>();
        int permissionLen = targetPermissions.length;
        for (int i = 0; i < permissionLen; i++) {
            String permission = targetPermissions[i];
            int checkResult;
            try {
                checkResult = ActivityCompat.checkSelfPermission(activity, permission);
            } catch (RuntimeException e) {
                Log.e(TAG, "RuntimeException:" + e.getMessage());
                // A failed check abandons the whole scan and returns null, not a partial list.
                return null;
            }
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "getNoGrantedPermission ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED:" + permission);
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale if");
                    if (hasShowPermissionRationale) {
                        tempList.add(permission);
                    }
                } else {
                    if (!hasShowPermissionRationale) {
                        tempList.add(permission);
                    }
                    Log.d(TAG, "shouldShowRequestPermissionRationale else");
                }
            }
        }
        return tempList;
    }

    public static void showPermissionDialog(
            final Activity activity,
            String message,
            final List<String> permissions) {

        // Returns without effect while an earlier explanation dialog is still visible.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        String title = "温馨提示";

        dialog = new IdentifyDialog(activity, title, message, 0);
        dialog.setListener(new IdentifyDialog.DialogListener() {
            @Override
            public void onConfirm() {
                // Confirming asks the system for the listed permissions with code 100; declining
                // closes the activity.
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 100);
            }

            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        dialog.show();
    }


    /**
     * Same as showPermissionDialog except that the system request carries the caller's code.
     */
    public static void showPermissionDialogWithCode(
            final Activity activity,
            String message,
            final List<String> permissions,
            final int requestCode) {

        if (dialog != null && dialog.isShowing()) {
            return;
        }

        String title = "温馨提示";

        dialog = new IdentifyDialog(activity, title, message, 0);
        dialog.setListener(new IdentifyDialog.DialogListener() {
            @Override
            public void onConfirm() {
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), requestCode);
            }

            @Override
            public void onCancel() {
                activity.finish();
            }
        });
        dialog.show();
    }

    /**
     * 用于根据配置的权限列表 依次检查权限是否通过。
     */
    public static void requestPermissions(final Activity activity, final String[] requestPermissions, PermissionCallback mPermissionCallback) {
        // Runs the scan twice, once per flag, to split the denied permissions into the two groups.
        final List<String> permissionsList = getUngrantedPermissions(activity, requestPermissions, false);
        final List<String> shouldRationalePermissionsList = getUngrantedPermissions(activity, requestPermissions, true);
        // If either scan returned null nothing happens, not even the callback.
        if (permissionsList != null && shouldRationalePermissionsList != null) {
            Log.d(TAG, "requestMultiPermissions permissionsList:" + permissionsList.size() + ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());
            // Directly requestable permissions take priority: when both lists are non-empty, only
            // the first list is requested now and the explanation dialog is not shown in this
            // call.
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), 100);
                Log.d(TAG, "showMessageOKCancel requestPermissions");
            } else if (shouldRationalePermissionsList.size() > 0) {
                PermissionUtils.showPermissionDialog(activity, "请求获取 权限，否则无法正常使用", shouldRationalePermissionsList);
            } else {
                mPermissionCallback.onPermissionGranted(100);
            }
        }
    }


    /**
     * Same decision order as requestPermissions, with the caller's request code passed to the
     * system request, the dialog and the callback.
     */
    public static void requestPermissionsWithCode(final Activity activity, final String[] requestPermissions, PermissionCallback mPermissionCallback, final int requestCode) {
        final List<String> permissionsList = getUngrantedPermissions(activity, requestPermissions, false);
        final List<String> shouldRationalePermissionsList = getUngrantedPermissions(activity, requestPermissions, true);
        if (permissionsList != null && shouldRationalePermissionsList != null) {
            Log.d(TAG, "requestMultiPermissions permissionsList:" + permissionsList.size() + ",shouldRationalePermissionsList:" + shouldRationalePermissionsList.size());
            if (permissionsList.size() > 0) {
                ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]), requestCode);
                Log.d(TAG, "showMessageOKCancel requestPermissions");
            } else if (shouldRationalePermissionsList.size() > 0) {
                PermissionUtils.showPermissionDialogWithCode(activity, "请求获取 权限，否则无法正常使用", shouldRationalePermissionsList, requestCode);
            } else {
                mPermissionCallback.onPermissionGranted(requestCode);
            }
        }
    }


    /**
     * 检查指定的权限是否允许
     *
     * @param permission 要检查的权限
     * @return true for granted, and false for denied.
     */
    public static boolean isPermissionGranted(String permission, Context context) {
        // Starts as true, so on devices below Android M, where permissions are granted at install
        // time, the result stays true.
        boolean result = true;
        int targetSdkVersion = 0;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package cannot be found, the permission is reported as granted.
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting 23 or higher use the framework check. Older targets go through PermissionChecker.
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                result = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                result = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        return result;
    }

    /**
     * Called only when every requested permission is already granted at request time, with the
     * request code used for that call.
     */
    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }
}
