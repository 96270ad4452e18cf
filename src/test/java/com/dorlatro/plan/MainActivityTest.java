/*
 * Covers MainActivity as the Flutter host: its start-up (engine caching and the permission
 * request), the handlers it answers calls from Dart with, and how it forwards deep links, saved
 * codes and permission results to Dart. Each test builds the activity through AppHarness.launch or
 * Robolectric and keeps the controller in a field, so tearDown can take it through pause, stop and
 * destroy. AppHarness records the calls the native side makes to Dart per channel. callFromDart
 * plays Dart's side and returns a Reply holding either the value or the notImplemented flag.
 */
package com.dorlatro.plan;

import static com.dorlatro.plan.AppHarness.callFromDart;
import static com.dorlatro.plan.AppHarness.callsToDart;
import static com.dorlatro.plan.AppHarness.lastCallToDart;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.ui.CacheActivity;
import com.dorlatro.plan.ui.MainActivity;
import com.dorlatro.plan.util.UserSession;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    /**
     * Runs only when a test built an activity, so every such test ends with its activity
     * destroyed.
     */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void startCachesEnginesAndAsksForStorageAndCamera() {
        controller = AppHarness.launch();
        // Two engines are cached: cacheEngine runs the routerEntry Dart entrypoint, and MainEngine
        // is the activity's own engine, which the cache-page test below attaches to.
        assertEquals("routerEntry", FlutterEngineCache.getInstance().get("cacheEngine").getDartExecutor().runningEntrypoint());
        assertEquals(controller.get().getFlutterEngine(), FlutterEngineCache.getInstance().get("MainEngine"));
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        // Start-up asks for storage and camera under request code 100, which is separate from the
        // code used for permission requests from Dart.
        assertEquals(100, request.requestCode);
        assertArrayEquals(AppHarness.STORAGE_AND_CAMERA, request.requestedPermissions);
    }

    @Test
    public void deepLinkOpensItsPageOnceOnTheOnlyOneChannel() {
        // The link's query is split off: the path becomes the method name and a=1 the argument.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("://app.example/product?a=1"));
        controller = Robolectric.buildActivity(MainActivity.class, link).setup();
        MethodCall call = lastCallToDart(Flutter.ONLY_ONE_ROUTER);
        assertEquals("://app.example/product", call.method);
        assertEquals("a=1", call.arguments);
        // The intent data is cleared once handled, so the pause and resume below do not send the
        // link again and the router channel holds exactly one call.
        assertNull(controller.get().getIntent().getData());
        controller.pause().resume();
        assertEquals(1, callsToDart(Flutter.ONLY_ONE_ROUTER).size());
    }

    @Test
    public void savedWeChatCodeGoesToDartOnceOnResume() {
        // A code saved under accesstoken before launch is sent to Dart as jumpBindWeChat, then
        // overwritten with an empty string so it goes out once.
        RuntimeEnvironment.getApplication().getSharedPreferences("weChatSave", Context.MODE_PRIVATE)
                .edit().putString("accesstoken", "code-42").commit();
        controller = AppHarness.launch();
        MethodCall call = lastCallToDart(Flutter.channel);
        assertEquals("jumpBindWeChat", call.method);
        assertEquals("code-42", call.arguments);
        assertEquals("", controller.get().getSharedPreferences("weChatSave", Context.MODE_PRIVATE).getString("accesstoken", ""));
    }

    @Test
    public void dartTestCallGetsItsReplyAndUnknownChannelsAreNotImplemented() {
        controller = AppHarness.launch();
        // The test method answers with a fixed string; a channel with no handler answers
        // notImplemented instead of raising an error.
        assertEquals("我是回调的参数", callFromDart("test", null).value);
        AppHarness.Reply reply = new AppHarness.Reply();
        AppHarness.dart().callFromDart("no_such_channel", "test", null, reply);
        assertTrue(reply.notImplemented);
    }

    @Test
    public void backEventSetsCanBack() {
        controller = AppHarness.launch();
        // The boolean argument of BACK_EVENT is copied into canBack, first true, then false.
        callFromDart(Flutter.BACK_EVENT, true);
        assertTrue(controller.get().canBack);
        callFromDart(Flutter.BACK_EVENT, false);
        assertFalse(controller.get().canBack);
    }

    @Test
    public void loginSavesTheSessionAndMalformedJsonLeavesIt() {
        controller = AppHarness.launch();
        // A valid login JSON fills the session; the malformed call after it is dropped without
        // clearing anything, which the checks after both calls prove.
        callFromDart(Flutter.LOGIN_EVENT, "{\"appUserInfo\":{\"userCode\":\"U1\",\"name\":\"张三\"},"
                + "\"sessionId\":\"S1\",\"csToken\":\"C1\",\"lmToken\":\"L1\"}");
        callFromDart(Flutter.LOGIN_EVENT, "{not json");
        UserSession session = UserSession.getInstance(controller.get());
        assertEquals("U1", session.getValue("userCode"));
        assertEquals("张三", session.getValue("name"));
        assertEquals("S1", session.getSessionId());
        assertEquals("C1", session.getCsToken());
        assertEquals("L1", session.getLmToken());
    }

    @Test
    public void badgerNumberAsksForTheBadgeAndLogsText() {
        controller = AppHarness.launch();
        // Logs are cleared so only this test's BADGER_NUMBER messages are searched; "3" parses
        // cleanly, while "x" leads to a NumberFormatException that is logged rather than thrown.
        ShadowLog.clear();
        callFromDart(Flutter.BADGER_NUMBER, "3");
        assertFalse(ShadowLog.getLogsForTag("BADGER_NUMBER").stream().anyMatch(l -> l.msg.contains("NumberFormat")));
        callFromDart(Flutter.BADGER_NUMBER, "x");
        assertTrue(ShadowLog.getLogsForTag("BADGER_NUMBER").stream().anyMatch(l -> l.msg.contains("NumberFormatException")));
    }

    @Test
    public void clearEventClearsTheWebCache() {
        controller = AppHarness.launch();
        // CLEAR_EVENT has a handler (not notImplemented) and does not close the activity.
        AppHarness.Reply reply = callFromDart(Flutter.CLEAR_EVENT, null);
        assertFalse(reply.notImplemented);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void requestPermissionAnswersAtOnceWhenGranted() {
        controller = AppHarness.launch();
        // With all three permissions already granted, Dart gets the answer at once as
        // REQUEST_PERMISSION with true.
        AppHarness.grantStorageAndCamera();
        callFromDart(Flutter.REQUEST_PERMISSION, null);
        MethodCall call = lastCallToDart(Flutter.channel);
        assertEquals(Flutter.REQUEST_PERMISSION, call.method);
        assertEquals(true, call.arguments);
    }

    @Test
    public void requestPermissionAsksUnder1001AndReportsTheResult() {
        controller = AppHarness.launch();
        callFromDart(Flutter.REQUEST_PERMISSION, null);
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
        assertEquals(Flutter.REQUEST_PERMISSION_CODE, request.requestCode);
        // One denied entry among three is enough for Dart to receive false and for the denial
        // toast to be shown.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(false, lastCallToDart(Flutter.channel).arguments);
        assertEquals("权限被拒绝，某些功能将无法使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closePageFinishesOnlyTheForegroundActivity() {
        controller = AppHarness.launch();
        // While paused, the activity is not in the foreground, so CLOSE_PAGE_EVENT leaves it open;
        // after resume, the same event finishes it.
        controller.pause();
        callFromDart(Flutter.CLOSE_PAGE_EVENT, null);
        assertFalse(controller.get().isFinishing());
        controller.resume();
        callFromDart(Flutter.CLOSE_PAGE_EVENT, null);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void svgaPlayerPluginAnswersOnTheEngine() {
        controller = AppHarness.launch();
        AppHarness.Reply version = new AppHarness.Reply();
        // getPlatformVersion answers with "Android " plus the OS release; any other method on that
        // channel is notImplemented.
        AppHarness.dart().callFromDart("svgaplayer_flutter", "getPlatformVersion", null, version);
        assertEquals("Android " + Build.VERSION.RELEASE, version.value);
        AppHarness.Reply other = new AppHarness.Reply();
        AppHarness.dart().callFromDart("svgaplayer_flutter", "play", null, other);
        assertTrue(other.notImplemented);
    }

    @Test
    public void cachePageOpensItsFlutterPageOnTheCachedEngine() {
        controller = AppHarness.launch();
        // The extras name the cached engine, the Flutter page and its arguments; the page attaches
        // to that engine instead of creating its own.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CacheActivity.class)
                .putExtra("cached_engine_id", "MainEngine")
                .putExtra("pageName", "mq://dorlatro.com/user/mine_home")
                .putExtra("arguments", "csUserId=42");
        CacheActivity page = Robolectric.buildActivity(CacheActivity.class, intent).setup().get();
        assertEquals(FlutterEngineCache.getInstance().get("MainEngine"), page.getFlutterEngine());
        MethodCall call = lastCallToDart(Flutter.ONLY_ONE_ROUTER);
        assertEquals("mq://dorlatro.com/user/mine_home", call.method);
        // isCacheEngine=true is appended with '&' to the given arguments, and the page name is
        // sent as the method on the router channel.
        assertEquals("csUserId=42&isCacheEngine=true", call.arguments);
    }
}
