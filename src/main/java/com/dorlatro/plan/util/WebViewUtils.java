/*
 * Provides two WebView helpers: wiping cached web data, and checking a URL's host against the
 * fixed DOMAINS list.
 */
package com.dorlatro.plan.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebStorage;

import com.dorlatro.plan.view.webview.DWebView;

/**
 * 关于webview的通用方法
 */
public class WebViewUtils {

    /**
     * 白名单
     */
    public static String[] DOMAINS = new String[]{"company-tech.example", "company.example", "company-cn.example", "partner-finance.example"};

    /**
     * 清理Webview缓存数据
     */
    public static void clearWebCache(Context context) {
        // A throwaway DWebView is created only to reach the cache, form data and history calls,
        // and is destroyed at the end; WebStorage clears stored data for all origins.
        DWebView webView = new DWebView(context);
        webView.clearCache(true);
        webView.clearFormData();
        webView.clearHistory();
        WebStorage.getInstance().deleteAllData();
        webView.destroy();
    }

    /**
     * 判断host是否在白名单内
     */
    public static boolean isTrustedHost(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        for (String domain : DOMAINS) {
            // 仅匹配域名本身或其子域名
            if (host.equals(domain) || host.endsWith("." + domain)) {
                return true;
            }
        }
        return false;
    }
}
