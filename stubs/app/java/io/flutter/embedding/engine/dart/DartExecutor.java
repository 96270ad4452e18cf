// Stand-in for the Flutter engine and embedding, a host the machines lack.
package io.flutter.embedding.engine.dart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The engine's messenger. No Dart runs here: runs and tests play the Dart side through
 * callFromDart, listenFromDart, callsToDart and answerFromDart.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> callsToDart = new ConcurrentHashMap<>();
    private String entrypoint;

    public void executeDartEntrypoint(DartEntrypoint dartEntrypoint) {
        entrypoint = dartEntrypoint.function;
    }

    /**
     * The Dart function this engine runs, or null before executeDartEntrypoint.
     */
    public String runningEntrypoint() {
        return entrypoint;
    }

    /**
     * The channels the app listens on, for calls or for a stream.
     */
    public Set<String> appChannels() {
        Set<String> channels = new TreeSet<>(appHandlers.keySet());
        channels.addAll(streamHandlers.keySet());
        return channels;
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            appHandlers.remove(channel);
        } else {
            appHandlers.put(channel, handler);
        }
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        callsToDart.computeIfAbsent(channel, key -> new ArrayList<>()).add(call);
        if (result == null) {
            return;
        }
        MethodChannel.MethodCallHandler dart = dartHandlers.get(channel);
        if (dart == null) {
            result.notImplemented();
        } else {
            dart.onMethodCall(call, result);
        }
    }

    /**
     * A call as Dart makes it on the channel.
     */
    public void callFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = appHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    /**
     * Dart starts listening on the event channel.
     */
    public void listenFromDart(String channel, Object arguments, EventChannel.EventSink sink) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onListen(arguments, sink);
        }
    }

    /**
     * The calls the app invoked on the channel, in order.
     */
    public List<MethodCall> callsToDart(String channel) {
        List<MethodCall> calls = callsToDart.get(channel);
        return calls == null ? new ArrayList<>() : new ArrayList<>(calls);
    }

    /**
     * How Dart answers the app's invocations that carry a Result.
     */
    public void answerFromDart(String channel, MethodChannel.MethodCallHandler dart) {
        dartHandlers.put(channel, dart);
    }

    public static class DartEntrypoint {
        public final String bundlePath;
        public final String function;

        public DartEntrypoint(String bundlePath, String function) {
            this.bundlePath = bundlePath;
            this.function = function;
        }
    }
}
