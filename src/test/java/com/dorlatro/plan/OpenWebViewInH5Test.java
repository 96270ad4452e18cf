/*
 * Checks that the bridge call openWebViewInH5 starts a new MqWebActivity that loads the given url
 * with no title bar and sharing off. The started intent is built into a real activity so the test
 * can inspect what that activity loaded and how its web entity is set.
 */
package com.dorlatro.plan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorlatro.plan.ui.MqWebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The JS API's openWebViewInH5 goes through ARouter: one test in this class.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWebViewInH5Test {

    @Test
    public void openWebViewInH5OpensAPlainPageWithoutTitleOrShare() {
        AppHarness.launch();
        MqWebActivity page = WebPages.open("https://h5.company.example/home");
        WebPages.js(page, "openWebViewInH5", "{\"url\":\"https://other.example/x\"}");

        // Building an activity from the started intent alone is enough to load the url, so the
        // intent carries every setting the new page uses.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MqWebActivity opened = Robolectric.buildActivity(MqWebActivity.class, started).setup().get();
        assertEquals("https://other.example/x", shadowOf(opened.webView).getLastLoadedUrl());
        assertEquals(false, opened.webEntity.showTitleBar);
        assertEquals(false, opened.webEntity.isShareEnabled());
    }
}
