/*
 * Checks what RemoteClient sends and returns by running it against a real HTTP server on a
 * loopback port that echoes each request's method, raw query, Content-Type header and body. Each
 * test gets its own server from startServer and loses it in stopServer. The execute helper fixes
 * the callback to null and the boolean to true, and adds an X-Test header, so tests vary only the
 * path, inputs, model and request method. The last test instead removes the network through
 * Robolectric's ConnectivityManager shadow and calls RemoteClient directly with a callback that
 * fails on any request.
 */
package ir.tapsell.sdk.ads;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {

    private HttpServer server;
    private String url;
    private Context context;

    /**
     * Echoes the request as "METHOD query|content type|body"; /fail answers 418 with the same text.
     */
    @Before
    public void startServer() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port, so repeated runs don't clash; the real port is
        // read back after start to build url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            // getRawQuery returns null when the URI has no query, which is why every POST
            // expectation begins "POST null"; the raw form keeps percent escapes exactly as the
            // client sent them.
            String echo = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery()
                    + "|" + exchange.getRequestHeaders().getFirst("Content-Type")
                    + "|" + new String(body, StandardCharsets.UTF_8);
            byte[] answer = echo.getBytes(StandardCharsets.UTF_8);
            // The length given is the byte count of answer, not its character count; only the path
            // /fail gets 418, and any other path gets 200.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 418 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /**
     * LinkedHashMap keeps insertion order, so the encoded pairs come out with a first, then b&c;
     * the keys and values hold a space, an ampersand and an equals sign to show that each is
     * escaped: "x y" becomes x+y, "b&c" becomes b%26c and "1=2" becomes 1%3D2.
     */
    private static Map<String, String> inputs() {
        Map<String, String> inputs = new LinkedHashMap<>();
        inputs.put("a", "x y");
        inputs.put("b&c", "1=2");
        return inputs;
    }

    private RemoteResultItem execute(String path, Map<String, String> inputs, Object model, RemoteClient.RequestMethod method) {
        return RemoteClient.getInstance().execute(context, url + path, inputs, model, method, null, true,
                Collections.singletonMap("X-Test", "1"));
    }

    @Test
    public void getEncodesTheInputsIntoTheQuery() {
        RemoteResultItem result = execute("/get", inputs(), null, RemoteClient.RequestMethod.GET);
        assertTrue(result.isSuccessful());
        // The expected text ends with "\n" although the server writes none, so the test expects
        // RemoteClient to end the text it reads with a newline; a GET also carries the JSON
        // content type here.
        assertEquals("GET a=x+y&b%26c=1%3D2|application/json; charset=utf-8|\n", result.getResponse());
    }

    @Test
    public void formPostEncodesTheInputsIntoTheBody() {
        RemoteResultItem result = execute("/form", inputs(), null, RemoteClient.RequestMethod.POST_URLENCODED);
        assertEquals(Integer.valueOf(200), result.getStatusCode());
        // With the inputs in the body the URI has no query, so the query field is null.
        assertEquals("POST null|application/x-www-form-urlencoded|a=x+y&b%26c=1%3D2\n", result.getResponse());
    }

    @Test
    public void jsonPostSerializesTheModelAndSendsStringsAsGiven() {
        // The expected keys, adTitle and zoneType, come from how AdInfo's fields serialize, in
        // that order.
        RemoteResultItem result = execute("/json", null, new AdInfo("Sale", "banner"), RemoteClient.RequestMethod.POST_JSON);
        assertEquals("POST null|application/json; charset=utf-8|{\"adTitle\":\"Sale\",\"zoneType\":\"banner\"}\n",
                result.getResponse());
        // A String model goes out as given rather than as a quoted JSON string.
        result = execute("/json", null, "[1]", RemoteClient.RequestMethod.POST_JSON);
        assertEquals("POST null|application/json; charset=utf-8|[1]\n", result.getResponse());
    }

    @Test
    public void errorStatusIsReadFromTheErrorStream() {
        RemoteResultItem result = execute("/fail", null, "{}", RemoteClient.RequestMethod.POST_JSON);
        // A 418 gives isSuccessful false, yet getResponse still holds the echoed body, so the body
        // of a failing status must be read as well.
        assertEquals(Integer.valueOf(418), result.getStatusCode());
        assertFalse(result.isSuccessful());
        assertEquals("POST null|application/json; charset=utf-8|{}\n", result.getResponse());
    }

    @Test
    public void withoutNetworkOnlyOnNoNetworkIsCalled() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how Robolectric models a device with no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final AtomicBoolean finished = new AtomicBoolean();
        // onResponse and onError throw, so any request that goes out fails the test.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onNoNetwork() {
                finished.set(true);
            }

            @Override
            public void onResponse(int statusCode, String body) {
                throw new AssertionError("no request expected");
            }

            @Override
            public void onError(Integer statusCode, Throwable throwable) {
                throw new AssertionError("no request expected");
            }
        };
        RemoteResultItem result = RemoteClient.getInstance().execute(context, url, null, "{}",
                RemoteClient.RequestMethod.POST_JSON, callback, true, null);
        // finished is read right after execute returns, without waiting, so onNoNetwork must have
        // run before execute returned.
        assertTrue(finished.get());
        assertTrue(result.isFailedToConnect());
        // No request was made, so there is no status code.
        assertNull(result.getStatusCode());
    }
}
