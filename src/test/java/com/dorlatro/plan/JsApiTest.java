/*
 * Drives the H5 JavaScript bridge of MqWebActivity under Robolectric. Each test launches the app,
 * opens a page on a listed host, and sends a bridge method name plus a JSON string through
 * WebPages.js. It then checks the page's views, its web entity, the callback JavaScript the page
 * evaluated, or the calls AppHarness recorded on the Flutter channels. Tests whose branch depends
 * on Dart's answer register that answer before making the bridge call. The page field is replaced
 * before every test, so no test sees another test's page.
 */
package com.dorlatro.plan;

import static com.dorlatro.plan.AppHarness.lastCallToDart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.host.FileServer;
import com.dorlatro.plan.ui.CacheActivity;
import com.dorlatro.plan.ui.MqWebActivity;
import com.dorlatro.plan.util.UserSession;

import io.flutter.plugin.common.MethodCall;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The page's JavaScript calls the JS API through window.appBridge, as a trusted H5 page does.
 */
@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    private MqWebActivity page;

    /**
     * Runs before every test: the app harness is launched, then a fresh page is opened on a host
     * inside the listed domains, so each test starts from an unfinished page.
     */
    @Before
    public void openPage() {
        AppHarness.launch();
        page = WebPages.open("https://h5.company.example/home");
    }

    @Test
    public void closeFinishesThePage() {
        WebPages.js(page, "close", "{}");
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageOnAnotherHostCannotCallTheApi() {
        // Once the web view shows a URL outside the listed hosts, the same close call is ignored
        // and the page stays open.
        page.webView.loadUrl("https://other.example/landing");
        WebPages.js(page, "close", "{}");
        assertFalse(page.isFinishing());
    }

    @Test
    public void navigationRetitlesAndItsRightTextCallsThePage() {
        WebPages.js(page, "navigation", "{\"title\":\"新标题\",\"rightTxt\":\"完成\"}");
        assertEquals("新标题", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        TextView right = page.findViewById(R.id.titleRightText);
        assertEquals(View.VISIBLE, right.getVisibility());
        assertEquals("完成", right.getText().toString());
        // Tapping the right text evaluates the callback on the page as a zero-argument JavaScript
        // call.
        right.performClick();
        assertEquals("onRightTxtClick()", shadowOf(page.webView).getLastEvaluatedJavascript());
    }

    @Test
    public void updateShareInfoKeepsTheShareDataAndShowsTheShareIcon() {
        // Starts from a hidden right image, so the visibility check at the end reflects what the
        // share call did.
        page.getTitleBar().hideRightImg();
        WebPages.js(page, "updateShareInfo", "{\"title\":\"标题\",\"url\":\"https://h5.company.example/s\",\"content\":\"描述\",\"imageUrl\":\"/i.png\"}");
        assertEquals("标题", page.webEntity.getShareTitle());
        assertEquals("描述", page.webEntity.getShareDesc());
        assertEquals("/i.png", page.webEntity.getShareImage());
        // No source event code is set, so the share URL comes back as the given url unchanged.
        assertEquals("https://h5.company.example/s", page.webEntity.buildShareUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rightImg).getVisibility());
    }

    @Test
    public void shareSocialShowsTheSharePopupWithTheAskedButtons() throws Exception {
        try (FileServer server = new FileServer()) {
            // The image is served over HTTP from a local file server; the popup appears later,
            // hence the wait before reading it.
            String image = server.store("share.png", png());
            WebPages.js(page, "shareSocial", "{\"imageUrl\":\"" + image + "\",\"type\":\"wechat-moment\"}");
            AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // Type wechat-moment asks for one button only, so the other share button is GONE and
            // the circle button VISIBLE.
            assertEquals(View.GONE, popup.getContentView().findViewById(R.id.weChatTxt).getVisibility());
            assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.weChatCircleTxt).getVisibility());
            popup.getContentView().findViewById(R.id.cancleBtn).performClick();
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void testSynAnswersThePageAndUnknownMethodsDoNothing() {
        // testSyn returns msg with a fixed suffix as its synchronous answer; an unknown method
        // name or an argument that is not JSON both return null rather than throwing.
        assertEquals("hi［syn call］", WebPages.js(page, "testSyn", "{\"msg\":\"hi\"}"));
        assertNull(WebPages.js(page, "noSuchMethod", "{}"));
        assertNull(WebPages.js(page, "testSyn", "not json"));
    }

    @Test
    public void userEventsReachDart() {
        WebPages.js(page, "refreshUserInfo", "{}");
        // Events go to one of two channels, Flutter.channel or Flutter.ONLY_ONE_ROUTER, and each
        // check names which one, so a call sent on the wrong channel fails.
        assertEquals(Flutter.REFRESH_USER_INFO, lastCallToDart(Flutter.channel).method);
        WebPages.js(page, "syncTradePwd", "{\"tradePwd\":\"1\"}");
        assertCall(lastCallToDart(Flutter.channel), Flutter.SYNC_TRADE_PWD, "tradePwd=1");
        // The fourth argument names a page callback, which the page then evaluates as onRisk().
        WebPages.js(page, "riskAssessment", "{\"riskLevelDesc\":\"稳健\"}", "onRisk");
        assertCall(lastCallToDart(Flutter.ONLY_ONE_ROUTER), Flutter.UPDATE_RISK_LEVEL, "riskLevelDesc=稳健");
        assertEquals("onRisk()", shadowOf(page.webView).getLastEvaluatedJavascript());
        WebPages.js(page, "jumpManageMoneyPage", "{}");
        // A call with no arguments is recorded with an empty string, not null.
        assertCall(lastCallToDart(Flutter.channel), Flutter.JUMP_MANAGE_MONEY, "");
        // After all these calls, the title bar's back button still finishes the page.
        page.findViewById(R.id.titleBack).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void attestationSavesAuthStatusAndClosesThePage() {
        // The result is fixed to APPROVE_SUCCESS; it is stored in the session under authStatus,
        // sent to Dart as the argument, and the page closes.
        WebPages.js(page, "getInvestAttestationResult", "{}");
        assertEquals("APPROVE_SUCCESS", UserSession.getInstance(page).getValue("authStatus"));
        assertCall(lastCallToDart(Flutter.ONLY_ONE_ROUTER), Flutter.UPDATE_INVEST_STATUS, "APPROVE_SUCCESS");
        assertTrue(page.isFinishing());
    }

    @Test
    public void loginSendsThePageToLoginAndCloses() {
        WebPages.js(page, "login", "{\"url\":\"https://h5.company.example/a?b=1\",\"title\":\"购买\"}");
        // The url and title are form-encoded into link=...&title=...; for example ':' becomes %3A,
        // '/' %2F, '?' %3F and '=' %3D, and the title characters become their UTF-8 percent
        // escapes.
        assertCall(lastCallToDart(Flutter.ONLY_ONE_ROUTER), Flutter.JUMP_TO_LOGIN, "link=https%3A%2F%2Fh5.company.example%2Fa%3Fb%3D1&title=%E8%B4%AD%E4%B9%B0");
        assertTrue(page.isFinishing());
    }

    @Test
    public void goHomePageFollowsTheLoginStateDartAnswers() {
        // Dart's answer to the login check picks the branch: true opens the user's home page as a
        // CacheActivity, with csUserId passed as arguments.
        AppHarness.dart().answerFromDart(Flutter.ONLY_ONE_ROUTER, (call, result) -> result.success(true));
        WebPages.js(page, "goHomePage", "{\"csUserId\":\"42\"}");
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CacheActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("mq://dorlatro.com/user/mine_home", home.getStringExtra("pageName"));
        assertEquals("csUserId=42", home.getStringExtra("arguments"));

        // With false, user info is refreshed last, a jump to login happens before it (hence
        // anyMatch rather than the last call), and the page finishes.
        AppHarness.dart().answerFromDart(Flutter.ONLY_ONE_ROUTER, (call, result) -> result.success(false));
        WebPages.js(page, "goHomePage", "{\"csUserId\":\"42\"}");
        assertEquals(Flutter.REFRESH_USER_INFO, lastCallToDart(Flutter.ONLY_ONE_ROUTER).method);
        assertTrue(AppHarness.callsToDart(Flutter.ONLY_ONE_ROUTER).stream().anyMatch(c -> c.method.equals(Flutter.JUMP_TO_LOGIN)));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageRouterPopsInFlutterOrOpensACachePage() {
        // Mode PUSH starts a CacheActivity on the engine cached as MainEngine and passes the query
        // part of the path as its arguments.
        WebPages.js(page, "pageRouter", "{\"path\":\"mq://dorlatro.com/p?x=1\",\"mode\":\"PUSH\"}");
        Intent pushed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CacheActivity.class.getName(), pushed.getComponent().getClassName());
        assertEquals("MainEngine", pushed.getStringExtra("cached_engine_id"));
        assertEquals("x=1", pushed.getStringExtra("arguments"));

        // Without a mode, the path is split at '?': the part before it becomes the method name on
        // the router channel, the part after it the argument, and the page closes.
        WebPages.js(page, "pageRouter", "{\"path\":\"mq://dorlatro.com/p?x=1\"}");
        assertCall(lastCallToDart(Flutter.ONLY_ONE_ROUTER), "mq://dorlatro.com/p", "x=1");
        assertTrue(page.isFinishing());
    }

    /**
     * Checks both the method and the arguments of a recorded call; arguments are compared with
     * equals, so a String expectation only matches a String argument.
     */
    private static void assertCall(MethodCall call, String method, Object arguments) {
        assertEquals(method, call.method);
        assertEquals(arguments, call.arguments);
    }

    /**
     * Encodes an unfilled 4x4 ARGB bitmap as PNG at quality 100, giving a small valid image;
     * PhotoUploadTest uses it as upload content too.
     */
    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
