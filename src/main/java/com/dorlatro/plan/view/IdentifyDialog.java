/*
 * Centered confirmation dialog with a title, message, icon, submit button and close image. The
 * four-argument constructor stores the content. onCreate inflates the layout, binds the views with
 * ButterKnife, sizes the window and then fills the views in setupViews. Either button calls the
 * optional DialogListener and then dismisses the dialog.
 */
package com.dorlatro.plan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlatro.plan.R;
import com.dorlatro.plan.util.DeviceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

/**
 * Description : 自定义弹框
 */

public class IdentifyDialog extends Dialog {
    @BindView(R.id.titleTxt)
    TextView titleTxt;
    @BindView(R.id.messageTxt)
    TextView messageTxt;
    @BindView(R.id.icon)
    ImageView icon;
    @BindView(R.id.closeImg)
    ImageView closeImg;
    @BindView(R.id.submitBtn)
    Button submitBtn;
    private String title;
    private String message;
    private String submitText;
    private int iconRes;
    /**
     * The close image starts hidden; setupViews applies this value each time onCreate runs.
     */
    private int closeVisibility = View.GONE;
    private boolean cancelable = true;
    private DialogListener listener;
    private Context context;


    public IdentifyDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public IdentifyDialog(Context context, String title, String message, int iconRes) {
        this(context, R.style.MyDialog);
        this.title = title;
        this.message = message;
        this.iconRes = iconRes;
    }


    /**
     * Must run after ButterKnife.bind because it reads the bound views. A null or empty title or
     * message falls back to a fixed default string, and the button keeps the layout's text unless
     * submitText is non-empty.
     */
    private void setupViews() {
        if (TextUtils.isEmpty(title)) {
            title = "提示";
        }
        if (TextUtils.isEmpty(message)) {
            message = "亲，这里无内容哦";
        }
        closeImg.setVisibility(closeVisibility);
        titleTxt.setText(title);
        messageTxt.setText(message);
        if (!TextUtils.isEmpty(submitText)) {
            submitBtn.setText(submitText);
        }
        icon.setBackgroundResource(iconRes);
        closeImg.setOnClickListener(v -> onCloseClicked(v));
        submitBtn.setOnClickListener(v -> onSureClicked(v));
    }

    private void onSureClicked(View v) {
        if (listener != null) {
            listener.onConfirm();
        }
        // dismiss runs whether or not a listener is set, so either button always closes the
        // dialog.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }

    private void onCloseClicked(View v) {
        if (listener != null) {
            listener.onCancel();
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);

    }


    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom_layout);
        ButterKnife.bind(this);
        // cancelable is true, so the back key closes the dialog without calling either
        // DialogListener method.
        setCancelable(cancelable);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen's short side minus 106 dp; for example, a short side of 1080 and a
        // dpToPx result of 318 give 762.
        lp.width = DeviceInfo.getInstance().getShortSide(context) - DeviceInfo.getInstance().dpToPx(context, 106.0F);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setupViews();
    }

    public interface DialogListener {

        public void onConfirm();

        public void onCancel();

    }

}
