package com.dorlatro.plan.appdownload.listener;

/**
 * Outcome of the install-permission screen.
 */
public interface DownloadCallback {
    void onComplete();

    void onError();
}
