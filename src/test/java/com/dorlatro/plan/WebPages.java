/*
 * Test helper that opens MqWebActivity from a WebEntity passed as a JSON string extra named
 * webEntity, and calls the page's JavaScript bridge directly. Each bridge call is followed by
 * AppHarness.idle before the bridge's answer is returned to the caller.
 */
package com.dorlatro.plan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.dorlatro.plan.entity.WebEntity;
import com.dorlatro.plan.ui.MqWebActivity;
import com.dorlatro.plan.view.webview.DWebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens MqWebActivity with the intent ARouter builds for it, and plays the page's JavaScript.
 */
public final class WebPages {
    private WebPages() {
    }

    /**
     * This URL-only form sets a fixed title and turns sharing on for every page it opens.
     */
    public static MqWebActivity open(String url) {
        WebEntity entity = new WebEntity();
        entity.setUrl(url);
        entity.setTitle("页面");
        entity.setShareEnabled(true);
        return open(entity);
    }

    /**
     * The entity travels as fastjson text, so only what JSON.toJSONString writes reaches the
     * activity; setup() creates, starts and resumes it.
     */
    public static MqWebActivity open(WebEntity entity) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MqWebActivity.class)
                .putExtra("webEntity", JSON.toJSONString(entity));
        return Robolectric.buildActivity(MqWebActivity.class, intent).setup().get();
    }

    /**
     * window.appBridge.call(method, args) as the page makes it.
     */
    public static String js(MqWebActivity page, String method, String args) {
        // The bridge is the object the page registered under BRIDGE_NAME, read back from the
        // WebView shadow.
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(page.webView).getJavascriptInterface(DWebView.BRIDGE_NAME);
        String answer = bridge.call(method, args);
        AppHarness.idle();
        return answer;
    }

    /**
     * The callback is the name of the JS function the bridge answers later, as with onPaid in
     * WeChatTest.
     */
    public static String js(MqWebActivity page, String method, String args, String callback) {
        DWebView.Bridge bridge = (DWebView.Bridge) shadowOf(page.webView).getJavascriptInterface(DWebView.BRIDGE_NAME);
        String answer = bridge.call(method, args, callback);
        AppHarness.idle();
        return answer;
    }
}
