/*
 * Checks that a SIMPLE_WEB_PAGE call from Dart starts MqWebActivity, which loads the decoded url
 * as given and keeps sharing off even though hasShare=1 is passed, so the share button stays
 * hidden.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dorlatro.plan.flutter.Flutter;
import com.dorlatro.plan.ui.MqWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * SIMPLE_WEB_PAGE goes through ARouter: one test in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleWebPageTest {

    @Test
    public void simpleWebPageLoadsTheLinkAsGivenWithSharingOff() {
        AppHarness.launch();
        // The url value is percent-encoded: %3A, %2F, %3F and %3D decode to ':', '/', '?' and '=',
        // giving the link asserted below with no isApp parameter appended.
        AppHarness.callFromDart(Flutter.SIMPLE_WEB_PAGE, "url=https%3A%2F%2Fnews.example%2Fa%3Fb%3D1&title=新闻&hasShare=1");

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric does not run the started intent, so the activity is built from it here and
        // brought up with setup().
        MqWebActivity page = Robolectric.buildActivity(MqWebActivity.class, started).setup().get();

        assertEquals("https://news.example/a?b=1", shadowOf(page.webView).getLastLoadedUrl());
        assertFalse(page.webEntity.isShareEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.rightImg).getVisibility());
    }
}
