/*
 * Checks that WebViewActivity, opened with no extras, titles itself for the service terms and
 * loads HTML fetched from the test server into its WebView.
 */
package com.gardelin.activity.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.gardelin.R;
import com.gardelin.testing.Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void termsShowTheServersHtml() {
        Server.start();
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        // The page arrives asynchronously and is set with loadData, so the test waits until the
        // WebView shadow has recorded loaded data.
        Server.idleUntil(() -> shadowOf(web).getLastLoadData() != null, 10000);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("<h3>用户服务条款</h3>"));
        assertEquals("服务条款", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
    }
}
