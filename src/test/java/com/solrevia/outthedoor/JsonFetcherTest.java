/*
 * Calls JsonFetcher.fetchJson against a local HttpServer and against the server named by the
 * outthedoor.server property. It checks that a top-level JSON array arrives under dataList and
 * that an HTTP error, a refused connection and a non-JSON body each reach onError with a code. The
 * fetch helper requires exactly one callback, delivered on the test's own thread.
 */
package com.solrevia.outthedoor;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solrevia.outthedoor.beans.UVForecastBean;
import com.solrevia.outthedoor.beans.WeatherCurrentBean;
import com.solrevia.outthedoor.weather.JsonFetcher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class JsonFetcherTest {
    private final List<Object> results = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private String server;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // This property must name a reachable server for the failure test. It is read fresh in
        // every setUp.
        server = System.getProperty("outthedoor.server");
    }

    /**
     * Each callback records its thread and its result, either the parsed object or the error code.
     */
    private <T> void fetch(String url, Class<T> type) throws InterruptedException {
        new JsonFetcher().fetchJson(url, type, new JsonFetcher.JsonCallback<T>() {
            @Override
            public void onSuccess(T result) {
                threads.add(Thread.currentThread());
                results.add(result);
            }

            @Override
            public void onError(int errorCode) {
                threads.add(Thread.currentThread());
                results.add(errorCode);
            }
        });
        // This waits up to 10 seconds for a first callback.
        assertTrue(Device.idleUntil(() -> !results.isEmpty(), 10_000));
        // The extra 200 ms let a second, unwanted callback arrive, which would make the size check
        // fail.
        Device.idle(200);
        assertEquals(1, results.size());
        // assertSame fails if the callback ran on the fetcher's worker thread instead of the
        // calling thread.
        assertSame(Thread.currentThread(), threads.get(0));
    }

    @Test
    public void topLevelArrayArrivesUnderDataList() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer uv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = "[{\"value\":1.5},{\"value\":4}]".getBytes(StandardCharsets.UTF_8);
        uv.createContext("/", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        uv.start();
        try {
            fetch("http://127.0.0.1:" + uv.getAddress().getPort() + "/uv", UVForecastBean.class);
        } finally {
            uv.stop(0);
        }
        // Serializing back to a JSON tree lets the test check the dataList field without a getter.
        JsonObject json = new Gson().toJsonTree(results.get(0)).getAsJsonObject();
        assertEquals(2, json.getAsJsonArray("dataList").size());
        assertEquals(4f, json.getAsJsonArray("dataList").get(1).getAsJsonObject().get("value").getAsFloat(), 0);
    }

    @Test
    public void failuresReachOnErrorWithTheirCode() throws Exception {
        fetch(server + "/no/such/path", JsonObject.class);
        // Each result is removed and the threads list is cleared between calls, because fetch
        // expects one result and reads the first thread.
        assertEquals(404, results.remove(0));
        threads.clear();
        int closed;
        // Opening and then closing a socket on port 0 yields a port with nothing listening, so the
        // connection is refused. That failure arrives as code -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        fetch("http://127.0.0.1:" + closed + "/data/2.5/weather", JsonObject.class);
        assertEquals(-1, results.remove(0));
        threads.clear();
        // A PNG path answers with a body that is not JSON, which is also expected as -1.
        fetch(server + "/img/w/01d.png", WeatherCurrentBean.class);
        assertEquals("a body that is not JSON", -1, results.get(0));
    }
}
