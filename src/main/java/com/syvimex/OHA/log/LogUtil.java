/*
 * Sends the app's debug and error messages to Android's log under one shared tag.
 */
package com.syvimex.OHA.log;

import android.util.Log;

/**
 * 앱 공통 로그 출력
 */
public class LogUtil {

    private static final String TAG = "OHA";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
