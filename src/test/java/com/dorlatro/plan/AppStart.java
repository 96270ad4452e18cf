/*
 * Starts the app as the launcher would and prints its state rather than asserting it. After
 * setup() it reads the two cached engines, "cacheEngine" and "MainEngine". It prints the
 * application class, whether BaseApplication.currentActivity points to the activity, and the Dart
 * entrypoint of "cacheEngine". It also prints whether "MainEngine" is the activity's engine, the
 * channels the app listens on, the calls to Dart on two channels, and the last permission request.
 */
package com.dorlatro.plan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.ui.MainActivity;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The app's start: Robolectric, the Android host here, launches MainActivity as the launcher
 * does, through BaseApplication from the manifest, and this prints what the app did.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs the lifecycle through onResume, so the start's engines and requests are in
        // place before the reads below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity activity = controller.get();
        DartExecutor cached = FlutterEngineCache.getInstance().get("cacheEngine").getDartExecutor();
        DartExecutor main = FlutterEngineCache.getInstance().get("MainEngine").getDartExecutor();
        // null when the start asked for no permissions, which prints "none".
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();

        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getSimpleName() + " resumed="
                + (BaseApplication.currentActivity == activity));
        System.out.println("engine \"cacheEngine\" cached, running Dart entrypoint \"" + cached.runningEntrypoint() + "\"");
        // True when the engine cached as "MainEngine" is the one the activity uses.
        System.out.println("engine \"MainEngine\" cached: " + (main == activity.getFlutterEngine().getDartExecutor()));
        System.out.println("channels the app listens on: " + main.appChannels());
        System.out.println("calls to Dart: " + main.callsToDart(Flutter.channel) + " on " + Flutter.channel + ", "
                + main.callsToDart(Flutter.ONLY_ONE_ROUTER) + " on " + Flutter.ONLY_ONE_ROUTER);
        System.out.println("permissions asked: " + (asked == null ? "none"
                : Arrays.toString(asked.requestedPermissions) + " under " + asked.requestCode));
    }
}
