/*
 * Checks that JsBridge, the object WebActivity gives page JavaScript as "JsBridge", passes each
 * page command to the WebCommandHandler set with setHandler. It also checks that a handler's
 * exception never reaches the page, and that every command is a no-op when no handler is set.
 * RecordingHandler notes each call in order, so one list comparison checks both which handler
 * method ran and the arguments it got.
 */
package com.syvimex.OHA.WebCtrl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class JsBridgeTest {

    /** Records each call, and throws from read and write when told to. */
    static class RecordingHandler implements WebCommandHandler {
        final List<String> calls = new ArrayList<>();
        byte[] written;
        /**
         * Set before the handler is used: read and write then throw before recording anything, so
         * a failed call leaves calls and written untouched.
         */
        boolean fail;

        @Override
        public String query(String queryString) {
            calls.add("query " + queryString);
            return "answer " + queryString;
        }

        @Override
        public String read(int command, byte offset, byte data, int timeout) {
            if (fail) throw new IllegalStateException("device gone");
            calls.add("read " + command + " " + offset + " " + data + " " + timeout);
            return "value";
        }

        @Override
        public void write(int command, byte[] data) {
            if (fail) throw new IllegalStateException("device gone");
            calls.add("write " + command);
            written = data;
        }

        @Override
        public void onTest(String key) {
            calls.add("test " + key);
        }

        @Override
        public void onStopPolling() {
            calls.add("stop");
        }

        @Override
        public void onSwift() {
            calls.add("swift");
        }
    }

    @Test
    public void pageCommandsReachTheHandler() {
        // The bridge is built with a null Context, since none of these checks needs one.
        JsBridge bridge = new JsBridge(null);
        RecordingHandler handler = new RecordingHandler();
        bridge.setHandler(handler);

        assertEquals("answer status", bridge.CMD("status"));
        // The command, both bytes and the timeout reach read unchanged, so the recorded entry is
        // "read 7 2 3 500".
        assertEquals("value", bridge.OHA_CMDR(7, (byte) 2, (byte) 3, 500));
        bridge.OHA_CMDW(9, new byte[] {1, 2});
        bridge.OHA_TEST("key");
        bridge.StopPolling();
        bridge.Swift();

        // Each bridge call reaches the handler at once and in the order made, with none dropped or
        // repeated.
        assertEquals(List.of("query status", "read 7 2 3 500", "write 9", "test key", "stop", "swift"),
                handler.calls);
        // The handler gets the same byte contents the page passed to OHA_CMDW.
        assertArrayEquals(new byte[] {1, 2}, handler.written);
    }

    @Test
    public void handlerFailuresAreNotPassedToThePage() {
        JsBridge bridge = new JsBridge(null);
        RecordingHandler handler = new RecordingHandler();
        handler.fail = true;
        bridge.setHandler(handler);

        // A read that throws comes back to the page as null rather than as an exception.
        assertNull(bridge.OHA_CMDR(7, (byte) 0, (byte) 0, 500));
        bridge.OHA_CMDW(9, new byte[] {1});
        // written stays null because write throws before assigning it, yet OHA_CMDW itself must
        // return normally.
        assertNull(handler.written);
    }

    @Test
    public void withoutHandlerNothingHappens() {
        // No setHandler call here: CMD and OHA_CMDR must return null, and the void commands must
        // finish without throwing.
        JsBridge bridge = new JsBridge(null);

        assertNull(bridge.CMD("status"));
        assertNull(bridge.OHA_CMDR(7, (byte) 0, (byte) 0, 500));
        bridge.OHA_CMDW(9, new byte[] {1});
        bridge.OHA_TEST("key");
        bridge.StopPolling();
        bridge.Swift();
    }
}
