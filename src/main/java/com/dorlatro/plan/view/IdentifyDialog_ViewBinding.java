/*
 * Binds IdentifyDialog's annotated view fields by id from a root view and clears them again on
 * unbind. Each lookup requires the view to exist with the expected type and names the field in the
 * error when it does not.
 */
package com.dorlatro.plan.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlatro.plan.R;

public class IdentifyDialog_ViewBinding implements Unbinder {
    private IdentifyDialog target;

    public IdentifyDialog_ViewBinding(IdentifyDialog target, View source) {
        this.target = target;
        target.titleTxt = Utils.findRequiredViewAsType(source, R.id.titleTxt, "field 'titleTxt'", TextView.class);
        target.messageTxt = Utils.findRequiredViewAsType(source, R.id.messageTxt, "field 'messageTxt'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.closeImg = Utils.findRequiredViewAsType(source, R.id.closeImg, "field 'closeImg'", ImageView.class);
        target.submitBtn = Utils.findRequiredViewAsType(source, R.id.submitBtn, "field 'submitBtn'", Button.class);
    }

    @Override
    public void unbind() {
        IdentifyDialog target = this.target;
        if (target == null) {
            return;
        }
        // Clearing target first makes any second unbind call return early at the null check.
        this.target = null;
        target.titleTxt = null;
        target.messageTxt = null;
        target.icon = null;
        target.closeImg = null;
        target.submitBtn = null;
    }
}
