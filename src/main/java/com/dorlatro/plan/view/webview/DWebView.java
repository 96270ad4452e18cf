package com.dorlatro.plan.view.webview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorlatro.plan.util.WebViewUtils;

import java.lang.reflect.Method;
import java.util.concurrent.FutureTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView with a JS bridge: a page from a trusted host calls
 * window.appBridge.call(method, argsJson[, callbackName]) and reaches the @JavascriptInterface
 * method of that name on the api object.
 */
public class DWebView extends WebView {

    public static final String BRIDGE_NAME = "appBridge";

    public DWebView(Context context) {
        super(context);
        init();
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init() {
        getSettings().setJavaScriptEnabled(true);
    }

    public void setJavascriptInterface(Object api) {
        addJavascriptInterface(new Bridge(api), BRIDGE_NAME);
    }

    /**
     * Runs function(argument) in the page on the UI thread; function() when argument is null.
     */
    public void evaluateJs(String function, String argument) {
        String script = function + "(" + (argument == null ? "" : JSONObject.quote(argument)) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(() -> evaluateJavascript(script, null));
        }
    }

    public class Bridge {
        private final Object api;

        Bridge(Object api) {
            this.api = api;
        }

        @JavascriptInterface
        public String call(String method, String argsJson) {
            return invoke(method, argsJson, null);
        }

        /**
         * The api method gets a WebViewCallback whose messages go to the page's callbackName.
         */
        @JavascriptInterface
        public String call(String method, String argsJson, String callbackName) {
            return invoke(method, argsJson, callbackName);
        }

        private String invoke(String name, String argsJson, String callbackName) {
            try {
                // The api serves only a trusted page: the view may have moved on to another host.
                String pageUrl = pageUrl();
                if (pageUrl == null || !WebViewUtils.isTrustedHost(pageUrl)) {
                    Log.w("DWebView", "js call " + name + " refused for " + pageUrl);
                    return null;
                }
                JSONObject args = TextUtils.isEmpty(argsJson) ? null : new JSONObject(argsJson);
                Object result;
                if (callbackName == null) {
                    result = find(name, JSONObject.class).invoke(api, args);
                } else {
                    result = find(name, JSONObject.class, WebViewCallback.class).invoke(api, args, new WebViewCallback() {
                        @Override
                        public void onMessage(String message) {
                            evaluateJs(callbackName, message);
                        }

                        @Override
                        public void onFinish() {
                            evaluateJs(callbackName, null);
                        }
                    });
                }
                return result == null ? null : String.valueOf(result);
            } catch (NoSuchMethodException | JSONException e) {
                // An unknown method or unreadable arguments do nothing.
                Log.w("DWebView", "js call " + name + " ignored: " + e);
                return null;
            } catch (Exception e) {
                Log.e("DWebView", "js call " + name + " failed", e);
                return null;
            }
        }

        /**
         * The page's URL, read on the UI thread, where the page's calls do not arrive.
         */
        private String pageUrl() throws Exception {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return getUrl();
            }
            FutureTask<String> url = new FutureTask<>(DWebView.this::getUrl);
            new Handler(Looper.getMainLooper()).post(url);
            return url.get();
        }

        private Method find(String name, Class<?>... parameterTypes) throws NoSuchMethodException {
            Method method = api.getClass().getMethod(name, parameterTypes);
            if (!method.isAnnotationPresent(JavascriptInterface.class)) {
                throw new NoSuchMethodException(name);
            }
            return method;
        }
    }
}
