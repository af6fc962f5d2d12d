/*
 * Starts WebActivity under Robolectric with a local PageServer page and checks which URL its
 * WebView loads. It expects the cached file URL when the served config.js version matches the
 * cache, and the server URL when it differs. start waits for the activity's worker thread to post
 * loadUrl to the main looper before the URL is read.
 */
package com.syvimex.OHA.WebCtrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

/** The app's start, against the page server's stand-in in stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Rule
    public TemporaryFolder serverRoot = new TemporaryFolder();

    /** Starts the Activity on the page, and waits for its worker to load a URL. */
    private ShadowWebView start(String url) throws InterruptedException {
        // The page URL goes in as the Intent's data, so WebActivity loads it in place of
        // DEFAULT_URL.
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
        // WebActivity makes the WebView its content view, so the WebView is the first child of the
        // content frame.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each round so
        // the posted loadUrl can run.
        for (int i = 0; i < 200 && shadow.getLastLoadedUrl() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The page is given the very bridge object the activity keeps in its field.
        assertSame(activity.bridge, shadow.getJavascriptInterface("JsBridge"));
        return shadow;
    }

    @Test
    public void opensTheCachedPageWhenVersionsMatch() throws Exception {
        try (PageServer server = new PageServer(new File("stubs/server"))) {
            String url = server.pageUrl("omass");
            String loaded = start(url).getLastLoadedUrl();

            String cached = new WebCacheManager(RuntimeEnvironment.getApplication()).getCachePath(url, true, true);
            assertEquals("file://" + cached, loaded);
            assertTrue(new File(cached).isFile());
        }
    }

    @Test
    public void opensTheServerPageWhenVersionsDiffer() throws Exception {
        // Version 2.0.0 differs from the cached copy, so checkVersion returns false and the server
        // URL loads as given.
        PageServer.serveVersion(serverRoot.getRoot(), "2.0.0");
        try (PageServer server = new PageServer(serverRoot.getRoot())) {
            String url = server.pageUrl("omass");
            assertEquals(url, start(url).getLastLoadedUrl());
        }
    }
}
