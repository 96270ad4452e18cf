/*
 * Centered, undecorated waiting dialog with one message line. The window is set up in the
 * constructor and the layout is inflated in onCreate. setMessage works both before and after that
 * point.
 */
package com.dorlatro.plan.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorlatro.plan.R;

public class WaitingDialog extends Dialog {
    private LayoutInflater inflater;
    private TextView tipView;
    private String message;

    public WaitingDialog(Context context) {
        this(context, R.style.dialog_style);
    }

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
        inflater = LayoutInflater.from(context);
        initWindow();
    }

    private void initWindow() {
        Window dialogWindow = this.getWindow();
        // A fresh LayoutParams replaces the window attributes, with zero offset and zero margin.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.x = 0;
        lp.y = 0;
        lp.horizontalMargin = 0;
        dialogWindow.setAttributes(lp);
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        dialogWindow.setGravity(Gravity.CENTER);
        // An empty BitmapDrawable replaces the theme's window background.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
    }

    public void setMessage(String message) {
        this.message = message;
        // Before onCreate tipView is null, so the text is only stored here and onCreate applies
        // it.
        if (tipView != null) {
            tipView.setText(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflater.inflate(R.layout.dialog_waiting, null));
        tipView = findViewById(R.id.tip);
        if (message!= null) {
            tipView.setText(message);
        }
    }
}
