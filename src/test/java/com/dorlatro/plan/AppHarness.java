/*
 * Helpers for Robolectric tests of the app. launch() starts MainActivity from a launcher intent
 * through its full setup, and it must run before dart(), which reads the engine cached as
 * "MainEngine". callFromDart() sends a method call on Flutter.channel with a Reply to collect the
 * answer, then idles the main looper so posted work finishes. callsToDart() and lastCallToDart()
 * read what the app sent back, and waitFor() polls a condition while running the looper.
 */
package com.dorlatro.plan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.dorlatro.plan.ui.MainActivity;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host would and plays the Dart side through the Flutter stand-in.
 */
public final class AppHarness {
    public static final String[] STORAGE_AND_CAMERA = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private AppHarness() {
    }

    public static ActivityController<MainActivity> launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() drives the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    public static void grantStorageAndCamera() {
        // Grants the permissions on the application's shadow, so the checks that follow find them
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE_AND_CAMERA);
    }

    public static DartExecutor dart() {
        // Returns null until an engine has been cached under "MainEngine", and the chained call
        // would then throw.
        return FlutterEngineCache.getInstance().get("MainEngine").getDartExecutor();
    }

    /**
     * Calls the router channel as Dart does and gives the reply.
     */
    public static Reply callFromDart(String method, Object arguments) {
        Reply reply = new Reply();
        dart().callFromDart(com.dorlatro.plan.flutter.Flutter.channel, method, arguments, reply);
        // Runs the main looper's queued work, so the reply and any follow-up calls are in place
        // when this returns.
        idle();
        return reply;
    }

    public static List<MethodCall> callsToDart(String channel) {
        return dart().callsToDart(channel);
    }

    public static MethodCall lastCallToDart(String channel) {
        List<MethodCall> calls = callsToDart(channel);
        // null when nothing has been sent on the channel.
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (work on other threads included), 10 s at most.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle();
            try {
                // The pause gives other threads time to post their work before the next idle().
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Only the fields the tests check are kept: error() records its code but not its message or
     * details.
     */
    public static class Reply implements MethodChannel.Result {
        public Object value;
        public boolean notImplemented;
        public String errorCode;

        @Override
        public void success(Object result) {
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            notImplemented = true;
        }
    }
}
