/*
 * A modal update prompt: the constructor stores the message, and onCreate inflates the layout,
 * binds views with ButterKnife, sizes the window and wires two buttons. Both buttons notify the
 * optional UpdateListener, then dismiss and record the click. Settings such as close-button
 * visibility are read only in onCreate, so they must be set before the dialog is first shown.
 */
package com.dorlatro.plan.appdownload;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorlatro.plan.R;
import com.dorlatro.plan.util.DeviceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class AppUpdateDialog extends Dialog {
    @BindView(R.id.messageTxt)
    TextView messageTxt;
    @BindView(R.id.closeImg)
    ImageView closeImg;
    @BindView(R.id.submitBtn)
    Button submitBtn;

    private String message;
    /**
     * Hidden by default, so the user can only press submit unless setCloseVisibility is called
     * before show.
     */
    private int closeVisibility =  View.GONE;
    private UpdateListener listener;
    private Context context;

    public AppUpdateDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context =context;
    }

    public AppUpdateDialog(@NonNull Context context, String message) {
        // Uses the R.style.MyDialog theme for every message-based dialog.
        this(context, R.style.MyDialog);
        this.message = message;
    }

    private void initViews() {
        closeImg.setVisibility(closeVisibility);
        messageTxt.setText(message);
        closeImg.setOnClickListener(this::onCloseClick);
        submitBtn.setOnClickListener(this::onSubmitClick);
    }

    private void onSubmitClick(View view) {
        if (listener != null) {
            listener.submitClick();
        }
        // Dismiss runs after the listener, so the listener sees the dialog still open.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void onCloseClick(View view) {
        if (listener != null) {
            listener.closeClick();
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setCloseVisibility(int closeVisibility) {
        this.closeVisibility = closeVisibility;
    }

    public interface UpdateListener {
        void closeClick();
        void submitClick();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_app_update_layout);
        // Must follow setContentView, since binding looks views up in the inflated layout.
        ButterKnife.bind(this);
        // The back key and outside taps do nothing, so only the two buttons close the dialog.
        setCancelable(false);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is the screen's short side minus a 106dp margin; for example, if 106dp converts to
        // 318px, a 1080px short side gives 762px.
        layoutParams.width = DeviceInfo.getInstance().getShortSide(context) - DeviceInfo.getInstance().dpToPx(context, 106.0F);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        initViews();
    }
}
