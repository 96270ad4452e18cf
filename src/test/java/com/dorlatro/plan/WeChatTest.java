/*
 * Drives the WeChat share, pay and login entry points from Dart and from a web page with no WeChat
 * app present, checking the toasts each one shows. It then feeds built WeChat responses to the two
 * callback activities and checks that the result reaches the open page or Dart. Each test starts
 * with AppHarness.launch. The share popup test serves its image from a local FileServer that
 * try-with-resources closes once the popup has appeared.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.dorlatro.plan.config.CachePaths;
import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.host.FileServer;
import com.dorlatro.plan.ui.MainActivity;
import com.dorlatro.plan.ui.MqWebActivity;
import com.dorlatro.plan.util.FileUtils;
import com.dorlatro.plan.wxapi.WXEntryActivity;
import com.dorlatro.plan.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Share, pay and login through WeChat, which is not installed here.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    @Test
    public void shareEventShowsThePopupWithBothWeChatButtons() throws Exception {
        AppHarness.launch();
        try (FileServer server = new FileServer()) {
            // The stored file's address is URL-encoded so it can sit inside the imageUrl value
            // without breaking the &-separated arguments.
            String image = URLEncoder.encode(server.store("icon.png", JsApiTest.png()), "UTF-8");
            AppHarness.callFromDart(Flutter.SHARE_EVENT, "title=标题&content=内容&link=https%3A%2F%2Fh5.company.example&imageUrl=" + image);
            // The popup does not appear during callFromDart, so the test waits for it inside the
            // try block, while the server can still answer.
            AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.weChatTxt).getVisibility());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.weChatCircleTxt).getVisibility());
        // Tapping the WeChat button with no WeChat app shows the install toast and dismisses the
        // popup, as the next two asserts check.
        popup.getContentView().findViewById(R.id.weChatTxt).performClick();
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(!popup.isShowing());
    }

    @Test
    public void shareToWeChatFriendsAndMomentsRunToTheNotInstalledPath() {
        AppHarness.launch();
        // The thumbnail is written to the app's files dir so imageUrl can be a plain local path
        // rather than a link.
        File thumb = new File(CachePaths.filesDir, "thumb.png");
        FileUtils.writeBytes(thumb.getPath(), JsApiTest.png());
        String share = "shareUrl=https%3A%2F%2Fh5.company.example%2Fa&title=T&content=C&imageUrl=" + thumb.getPath();
        AppHarness.callFromDart(Flutter.SHARE_EVENT_WECHAT, share);
        AppHarness.callFromDart(Flutter.SHARE_EVENT_WECHAT_CIRCLE, share);
        // There is one toast per call, because both the friends share and the moments share reach
        // the same not-installed message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payWithoutWeChatToastsAndThePayResultReloadsThePage() {
        AppHarness.launch();
        // The pay argument is JSON, unlike the form-encoded share arguments.
        AppHarness.callFromDart(Flutter.APP_WECHAT_PAY, "{\"prepayId\":\"p1\"}");
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        MqWebActivity page = WebPages.open("https://h5.company.example/pay");
        // Clearing the toasts makes the next assertion prove that the page bridge call raised its
        // own toast, not the earlier Dart one.
        ShadowToast.reset();
        WebPages.js(page, "weChatPay", "{\"prepayId\":\"p1\"}", "onPaid");
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        WXPayEntryActivity callback = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        // An errCode of 0 is the WeChat SDK's success code; the callback activity is built
        // standalone here, not started by WeChat.
        resp.errCode = 0;
        callback.onResp(resp);
        // The pay result reloads the open page once and calls the callback name given to
        // weChatPay, onPaid, with the error code as a quoted string.
        assertEquals(1, shadowOf(page.webView).getReloadInvocations());
        assertEquals("onPaid(\"0\")", shadowOf(page.webView).getLastEvaluatedJavascript());
        assertTrue(callback.isFinishing());
    }

    @Test
    public void loginWithoutWeChatToastsAndTheAuthCodeReachesDart() {
        ActivityController<MainActivity> main = AppHarness.launch();
        AppHarness.callFromDart(Flutter.WECHAT_LOGIN, null);
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());

        WXEntryActivity callback = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // Setting errCode to 0 marks the login as granted, so the code should be passed on.
        resp.code = "auth-7";
        callback.onResp(resp);
        // The auth code is stored in the weChatSave preferences under accesstoken; the test pauses
        // and resumes MainActivity before checking that Dart got jumpBindWeChat with that code.
        assertEquals("auth-7", callback.getSharedPreferences("weChatSave", Context.MODE_PRIVATE).getString("accesstoken", ""));
        main.pause().resume();
        assertEquals("jumpBindWeChat", AppHarness.lastCallToDart(Flutter.channel).method);
        assertEquals("auth-7", AppHarness.lastCallToDart(Flutter.channel).arguments);
    }
}
