/*
 * Single-method callback that receives one URL string.
 */
package com.dorlatro.plan.view.webview;

public interface UrlCallback {
    void onUrl(String url);
}
