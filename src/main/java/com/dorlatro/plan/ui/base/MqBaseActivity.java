package com.dorlatro.plan.ui.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.dorlatro.plan.R;
import com.dorlatro.plan.ui.fragment.TitleFragment;
import com.dorlatro.plan.view.WaitingDialog;

/**
 * Base of the native pages: the title bar's clicks come to disposeTitleBarBtn, and a waiting
 * dialog covers slow work.
 */
public class MqBaseActivity extends FragmentActivity implements TitleFragment.TitleViewClickLinstener {

    protected MqBaseActivity mContext;

    private WaitingDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
    }

    /**
     * The title bar fragment of the content layout; null when the layout has none.
     */
    public TitleFragment getTitleBar() {
        return (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.titleBar);
    }

    public void showWaitingDialog() {
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialog(this);
        }
        if (!waitingDialog.isShowing() && !isFinishing()) {
            waitingDialog.show();
        }
    }

    public void cancelWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    @Override
    public void disposeTitleBarBtn(int id) {
    }
}
