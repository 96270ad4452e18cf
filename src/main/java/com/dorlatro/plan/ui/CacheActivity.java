/*
 * Works as a MainActivity that opens one particular Flutter page. onCreate reads the "pageName"
 * and "arguments" extras. After MainActivity has set up the engine and the flutter bridge, it
 * invokes the page name as a method on the bridge's channel, passing the arguments with an
 * isCacheEngine flag added.
 */
package com.dorlatro.plan.ui;

import android.content.Intent;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

import org.simple.eventbus.EventBus;

public class CacheActivity extends MainActivity {

    public String pageName;
    public String arguments;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first: it configures the engine and sets flutter, which
        // goFlutterPage uses.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        pageName = intent.getStringExtra("pageName");
        arguments = intent.getStringExtra("arguments");
        //切换到不同的flutter页面
        goFlutterPage(pageName, arguments);
        EventBus.getDefault().register(this);//注册到事件主线
    }

    public void goFlutterPage(String pageName, String arguments) {
        // arguments must be non-null because its length is read. "id=5" becomes
        // "id=5&isCacheEngine=true", while an empty string becomes just "isCacheEngine=true", so
        // no leading "&" appears.
        flutter.onlyOneChannel.invokeMethod(pageName, arguments + (arguments.length() > 0 ? "&" : "") + "isCacheEngine=true");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
