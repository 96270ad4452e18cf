/*
 * Checks a WEB_PAGE call from Dart end to end. A login first supplies the user code and session,
 * then the page opens with the decoded link, titles, share image and extra cookies. The test reads
 * back the loaded URL, the title bar, the share button and the cookies set for the host.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.ui.MqWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * WEB_PAGE from Dart goes through ARouter, whose context is the first test's application: one
 * test in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    @Test
    public void webPageOpensTheLinkWithTitleShareAndSessionCookies() {
        AppHarness.launch();
        // The login comes before the page so that its userCode and sessionId are present as the
        // mq_code and mq_token cookies asserted at the end.
        AppHarness.callFromDart(Flutter.LOGIN_EVENT, "{\"appUserInfo\":{\"userCode\":\"U1\"},\"sessionId\":\"S1\"}");
        // Inside the link, %2526 decodes once to %26, so the entity keeps q=a%26b, an encoded
        // ampersand within q, instead of splitting it into a new parameter.
        AppHarness.callFromDart(Flutter.WEB_PAGE, "link=https%3A%2F%2Fh5.company.example%2Fdetail%3Fid%3D7%26q%3Da%2526b"
                + "&title=理财详情&shareTitle=好产品&imageUrl=https%3A%2F%2Fimg.example%2Fa.png&hasShare=1"
                + "&cookie=channel%3Dapp&traceId=T9");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MqWebActivity.class.getName(), started.getComponent().getClassName());
        MqWebActivity page = Robolectric.buildActivity(MqWebActivity.class, started).setup().get();

        assertEquals("https://h5.company.example/detail?id=7&q=a%26b", page.webEntity.url);
        assertEquals("好产品", page.webEntity.getShareTitle());
        assertEquals("https://img.example/a.png", page.webEntity.imageUrl);
        assertTrue(page.webEntity.isShareEnabled());
        // The loaded URL is the entity URL with &isApp=true appended, while webEntity.url keeps
        // the link without it.
        assertEquals("https://h5.company.example/detail?id=7&q=a%26b&isApp=true", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("理财详情", ((TextView) page.findViewById(R.id.titleText)).getText().toString());
        // The visited-history update is run by hand before the share button's visibility is
        // checked.
        shadowOf(page.webView).getWebViewClient().doUpdateVisitedHistory(page.webView, page.webView.getUrl(), false);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rightImg).getVisibility());
        // The cookies are read for another URL on the same host and include the session values,
        // the cookie and traceId arguments, and app_version.
        String cookies = CookieManager.getInstance().getCookie("https://h5.company.example/detail?id=7");
        assertTrue(cookies, cookies.contains("mq_code=U1") && cookies.contains("mq_token=S1")
                && cookies.contains("channel=app") && cookies.contains("traceId=T9") && cookies.contains("app_version=1.0.0"));
    }
}
