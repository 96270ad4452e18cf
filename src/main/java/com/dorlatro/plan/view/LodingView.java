/*
 * GIF image view that hides itself ten seconds after it is constructed, whichever constructor is
 * used.
 */
package com.dorlatro.plan.view;

import android.content.Context;
import android.util.AttributeSet;

import pl.droidsonroids.gif.GifImageView;

public class LodingView extends GifImageView {
    Runnable hideRunnable;
    public LodingView(Context context) {
        super(context);
        scheduleHide();
    }

    public LodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scheduleHide();
    }

    public LodingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scheduleHide();
    }


    public LodingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        scheduleHide();
    }

    private void scheduleHide() {
        // postDelayed counts in milliseconds, so 10 * 1000 is ten seconds; the runnable is kept so
        // it can be cancelled.
        postDelayed(hideRunnable = new Runnable() {
            @Override
            public void run() {
                LodingView.this.setVisibility(GONE);
            }
        }, 10 * 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels the pending hide when the view leaves the window; it is not scheduled again if
        // the view is reattached.
        removeCallbacks(hideRunnable);
    }
}
