/*
 * Checks ServerSelector's weighted failover over a fixed server list, and how UrlBuilder joins a
 * server's address, path prefix, request path and query parameters into one URL. The failover test
 * drives a single selector through two failures and a reset.
 */
package com.alvovia.common.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvovia.common.storage.ServerInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ServerSelectorTest {

    private final ServerInfo first = new ServerInfo("127.0.0.1", "8080", "/a/", 3);
    private final ServerInfo second = new ServerInfo("127.0.0.1", "8081", "/b/", 5);
    private final ServerInfo unused = new ServerInfo("127.0.0.1", "8082", "/c/", 0);

    /**
     * The list is built once and captured, so the supplier hands the selector the same fixed-size
     * list on every call.
     */
    private ServerSelector<ServerInfo> selector(ServerInfo... servers) {
        final List<ServerInfo> list = Arrays.asList(servers);
        return new ServerSelector<>(() -> list);
    }

    @Test
    public void failedServerFallsToTheNextUntilNoneIsLeft() {
        ServerSelector<ServerInfo> selector = selector(first, second, unused);
        ServerInfo picked = selector.getSelected();
        assertTrue(picked == first || picked == second);

        selector.markSelectedFailed();
        assertTrue(selector.selectServer());
        // With weights 3 and 5 either server may be picked first, so the expected pick after the
        // failure is derived from the first one.
        ServerInfo other = picked == first ? second : first;
        assertEquals(other, selector.getSelected());

        selector.markSelectedFailed();
        assertFalse("a zero weight server is never picked", selector.selectServer());
        assertNull(selector.getSelectedIp());

        // After both weighted servers have failed, reset(true) makes a selection available again.
        selector.reset(true);
        assertTrue(selector.hasSelection());
    }

    @Test
    public void urlJoinsServerPrefixPathAndParameters() {
        ServerSelector<ServerInfo> selector = selector(second);
        assertEquals("http://127.0.0.1:8081/b/api/check/1?x=1",
                UrlBuilder.buildUrl("api/", "check/1", selector, "x=1"));
        // The path already holds a query, so the extra parameter is joined with an ampersand; with
        // null parameters no question mark is added at all.
        assertEquals("http://127.0.0.1:8081/b/api/res?id=2&x=1",
                UrlBuilder.buildUrl("api/", "res?id=2", second, "x=1"));
        assertEquals("http://127.0.0.1:8081/b/api/res", UrlBuilder.buildUrl("api/", "res", second, null));
    }
}
