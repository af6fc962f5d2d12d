/*
 * Callbacks that JsBridge forwards JavaScript calls to: a query, a read, a write and three
 * notifications.
 */
package com.syvimex.OHA.WebCtrl;

/**
 * JS 명령어 mapping 인터페이스
 */
public interface WebCommandHandler {
    String query(String queryString);

    String read(int command, byte offset, byte data, int timeout);

    void write(int command, byte[] data);

    void onTest(String key);

    void onStopPolling();

    void onSwift();
}
