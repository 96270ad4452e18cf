/*
 * Binds four views from the layout onto MqWebActivity fields. When no source view is given, the
 * window's decor view is the search root. Each lookup fails if its id is missing or the view has a
 * different type. unbind clears all four fields and drops the target.
 */
package com.dorlatro.plan.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorlatro.plan.R;
import com.dorlatro.plan.view.LodingView;
import com.dorlatro.plan.view.webview.CacheWebView;

public class MqWebActivity_ViewBinding implements Unbinder {
  private MqWebActivity target;

  public MqWebActivity_ViewBinding(MqWebActivity target) {
    // The decor-view lookup only finds the views once the activity's content has been set.
    this(target, target.getWindow().getDecorView());
  }

  public MqWebActivity_ViewBinding(MqWebActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", CacheWebView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.rl_container, "field 'mainLayout'", LinearLayout.class);
    target.mFrameLayout = Utils.findRequiredViewAsType(source, R.id.frameLayout, "field 'mFrameLayout'", FrameLayout.class);
    target.mGifLoading = Utils.findRequiredViewAsType(source, R.id.gif_loading, "field 'mGifLoading'", LodingView.class);
  }

  @Override
  public void unbind() {
    MqWebActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.mainLayout = null;
    target.mFrameLayout = null;
    target.mGifLoading = null;
  }
}
