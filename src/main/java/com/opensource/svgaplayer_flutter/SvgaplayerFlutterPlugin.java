/*
 * Registers a handler on the svgaplayer_flutter method channel through the Registrar API. The
 * handler answers only getPlatformVersion, replying with Android followed by the OS release
 * string, and reports any other method as not implemented.
 */
package com.opensource.svgaplayer_flutter;

import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class SvgaplayerFlutterPlugin implements MethodChannel.MethodCallHandler {

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel =
        new MethodChannel(registrar.messenger(), "svgaplayer_flutter");
    channel.setMethodCallHandler(new SvgaplayerFlutterPlugin());
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else {
      result.notImplemented();
    }
  }
}
