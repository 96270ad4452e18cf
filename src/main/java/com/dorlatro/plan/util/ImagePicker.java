/*
 * Shows a bottom sheet that lets the user take a photo with the camera or pick one from the
 * gallery, and launches the matching system activity. showPhotoDialogWithListener builds the
 * dialog and wires its three rows to the private handlers. Results come back through
 * onActivityResult of the fragment when one is passed, otherwise of the activity, with request
 * code 201 for the camera and 202 for the album. The caller passes in the Uri the camera writes
 * to, and getUriForFile can produce one from a File.
 */
package com.dorlatro.plan.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.dorlatro.plan.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.io.File;
import java.util.List;

public class ImagePicker {

    private static ImagePicker instance;

    private ImagePicker() {

    }

    public static ImagePicker getInstance() {
        return instance == null ? instance = new ImagePicker() : instance;
    }

    /**
     * Checks that some activity can handle the pick intent before launching it; when none can, the
     * user is told and the method returns early, leaving the dialog open.
     */
    private static void openAlbum(Activity activity, Fragment fragment, Dialog dialog, View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            List<ResolveInfo> resolveInfoList = activity
                    .getPackageManager()
                    .queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfoList.size() != 0) {
                if (fragment == null) {
                    activity.startActivityForResult(intent, 202);
                } else {
                    fragment.startActivityForResult(intent, 202);
                }
            } else {
                ToastHelper.getInstance().showToast(activity, "打开相册异常，查看自己有无相册。。");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }
        } catch (Exception ex) {
            ToastHelper.getInstance().showToast(activity, "打开相册异常，稍后再试");
        }
        // Reached after a successful launch or after a caught exception, so the dialog closes in
        // both cases.
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Dismissing does not fire the dialog's own cancel listener, so the caller's listener is
     * invoked here directly, once.
     */
    private static void dismissWithCancel(Dialog dialog, DialogInterface.OnCancelListener listener, View view) {
        dialog.dismiss();
        if (listener != null) {
            listener.onCancel(dialog);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private static void openCamera(Uri uri, Fragment fragment, Activity activity, Dialog dialog, View view) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (fragment == null) {
            activity.startActivityForResult(cameraIntent, 201);
        } else {
            fragment.startActivityForResult(cameraIntent, 201);
        }
        dialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }



    /**
     * From Android N a file URI cannot be handed to another app in an intent, so a content URI is
     * built through FileProvider with the authority package name plus ".provider", which must
     * match a provider declared for this app; older versions get a plain file URI.
     */
    public Uri getUriForFile(File file, Context context) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 需要FileProvider, <packagename>不能写死，跟随项目的包名变化而变化，增加项目的灵活度。
            imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

    public void showPhotoDialog(Activity activity, Fragment fragment, Uri uri) {
        showPhotoDialogWithListener(activity, fragment, uri, null);
    }

    public void showPhotoDialogWithListener(Activity activity, Fragment fragment, Uri uri, DialogInterface.OnCancelListener listener) {
        Dialog dialog = new Dialog(activity, R.style.BottomDialogNoSoftInputStyle);

        // The transparent background and zero decor padding remove the default dialog frame, and
        // the MATCH_PARENT width with bottom gravity make the dialog span the screen width along
        // the bottom edge.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.getDecorView().setPadding(0, 0, 0, 0);
        //获得window窗口的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口宽度为充满全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //将属性设置给窗口
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);

        dialog.setContentView(R.layout.dialog_select_photo);
        dialog.setCanceledOnTouchOutside(true); // Sets whether this dialog is canceled when touched outside the window's

        TextView cameraTxt = dialog.findViewById(R.id.cameraTxt);
        TextView photoTxt = dialog.findViewById(R.id.photoTxt);
        TextView cancelTxt = dialog.findViewById(R.id.cancelTxt);
        cameraTxt.setOnClickListener(v -> openCamera(uri, fragment, activity, dialog, v));
        photoTxt.setOnClickListener(v -> openAlbum(activity,fragment,dialog,v));
        cancelTxt.setOnClickListener(v -> dismissWithCancel(dialog, listener, v));

        // Covers cancellation by the back key or an outside touch, which do not pass through the
        // cancel row.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listener != null){
                    listener.onCancel(dialog);
                }
            }
        });
        dialog.show();

    }



}
