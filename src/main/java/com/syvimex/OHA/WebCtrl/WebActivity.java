package com.syvimex.OHA.WebCtrl;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.syvimex.OHA.log.LogUtil;

/**
 * 앱 시작 화면 <br/>
 * Opens the page URL given as the Intent's data, from the cached copy when its version matches
 * the server's, otherwise from the server.
 */
public class WebActivity extends Activity {

    static final String DEFAULT_URL = "http://www.company.example/omass/index.html";

    /** The app's command layer hands in its WebCommandHandler here with setHandler. */
    JsBridge bridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Cached pages are loaded from the files dir.
        webView.getSettings().setAllowFileAccess(true);
        bridge = new JsBridge(this);
        webView.addJavascriptInterface(bridge, "JsBridge");
        setContentView(webView);

        Uri data = getIntent().getData();
        final String strUrl = data != null ? data.toString() : DEFAULT_URL;
        final WebCacheManager cacheManager = new WebCacheManager(getApplicationContext());

        // checkVersion reads the network, so it runs off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String strLoadUrl = strUrl;
                try {
                    if (cacheManager.checkVersion(strUrl) && cacheManager.isOfficialUrl(strUrl)) {
                        strLoadUrl = "file://" + cacheManager.getCachePath(strUrl, true, true);
                    }
                } catch (Exception ex) {
                    LogUtil.error("WebActivity checkVersion Exception:" + ex.toString());
                }
                final String strTarget = strLoadUrl;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(strTarget);
                    }
                });
            }
        }).start();
    }
}
