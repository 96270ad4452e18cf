/*
 * Callback pair that delivers message strings and a no-argument finish signal.
 */
package com.dorlatro.plan.view.webview;

public interface WebViewCallback {

    void onMessage(String message);

    void onFinish();

}
