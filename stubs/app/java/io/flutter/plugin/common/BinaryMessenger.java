// Stand-in for the Flutter engine and embedding, a host the machines lack.
package io.flutter.plugin.common;

/**
 * The link between the app's channels and the Dart side.
 */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    void invokeMethod(String channel, MethodCall call, MethodChannel.Result result);
}
