/*
 * Exposes fixed-named methods to JavaScript in a WebView through @JavascriptInterface and forwards
 * each call, with its arguments unchanged, to a single WebCommandHandler. Until setHandler is
 * called, a built-in handler does nothing and returns null. OHA_CMDR and OHA_CMDW catch and print
 * any exception from the handler, so JavaScript then gets null or nothing; the other methods let
 * exceptions through.
 */
package com.syvimex.OHA.WebCtrl;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * 웹에서 JS 접속을 위한 클래스
 *
 */
public class JsBridge {

    private WebCommandHandler handler = new WebCommandHandler() {

        @Override
        public void write(int command, byte[] data) {

        }

        @Override
        public String read(int command, byte offset, byte data, int timeout) {
            return null;
        }

        @Override
        public String query(String queryString)
        {
            return null;
        }

        @Override
        public void onTest(String key) {

        }

        @Override
        public void onStopPolling() {

        }

        @Override
        public void onSwift() {

        }
    };

    public JsBridge(Context context){

    }

    @JavascriptInterface
    public String CMD(String queryString) {

        return handler.query(queryString);
    }

    @JavascriptInterface
    public String OHA_CMDR(int command, byte offset, byte data, int timeout)
    {
        // Stays null if read throws, so JavaScript cannot tell a failure from a handler that
        // returned null.
        String result = null;
        try {

            result = handler.read(command, offset, data, timeout);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }
    @JavascriptInterface
    public void OHA_CMDW(int command, byte[] data)
    {
        try {

            handler.write(command, data);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    @JavascriptInterface
    public void OHA_TEST(String key){
        handler.onTest(key);
    }

    @JavascriptInterface
    public void StopPolling(){
        handler.onStopPolling();
    }

    @JavascriptInterface
    public void Swift() {
        handler.onSwift();

    }


    /**
     * Every later bridge call goes to this handler; the previous one is dropped.
     */
    public void setHandler(WebCommandHandler handler) {
        this.handler = handler;
    }
}
