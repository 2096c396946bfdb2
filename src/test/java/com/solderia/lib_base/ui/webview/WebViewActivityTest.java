package com.solderia.lib_base.ui.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solderia.lib_base.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity open(String webUrl) {
        // The helper puts the address under the extra key the activity reads and runs setup, so
        // the first page load has already been asked for.
        Intent intent = new Intent().putExtra("webUrl", webUrl);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void opensTheGivenPageWithHttpAddedAndJavaScriptOn() {
        WebViewActivity activity = open("127.0.0.1:8080/help.html");

        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8080/help.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void appSchemeLinkIsHandedToTheSystemAndClosesTheBrowser() {
        WebViewActivity activity = open("http://127.0.0.1:8080/");
        WebView webView = activity.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // true means the WebView does not load the link itself. Instead, a VIEW intent with the
        // same URI is started.
        assertTrue(client.shouldOverrideUrlLoading(webView, "devsquad://open?page=store"));

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("devsquad://open?page=store", sent.getDataString());
        assertTrue(activity.isFinishing());
    }
}
