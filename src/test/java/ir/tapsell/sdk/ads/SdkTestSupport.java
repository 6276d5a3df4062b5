/*
 * Prepares the SDK state that tests share. resetSdk empties ClientRegistry's static clients map
 * through reflection and clears the stored advertising ID. startServer runs a
 * StandInAnalyticsServer and sets the AnalyticsClient.SERVER_URL_PROPERTY system property to its
 * url. idleUntil drives the main looper until a condition holds or time runs out.
 */
package ir.tapsell.sdk.ads;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the example share: a fresh SDK, the stand-in server, and waiting.
 */
final class SdkTestSupport {

    private SdkTestSupport() {
    }

    /**
     * Forgets the clients and the advertising ID that an earlier test in this JVM left behind.
     */
    static void resetSdk() throws ReflectiveOperationException {
        Field clients = ClientRegistry.class.getDeclaredField("clients");
        clients.setAccessible(true);
        ((Map<?, ?>) clients.get(null)).clear();
        ValueStore.getInstance().setAdvertisingId(null);
    }

    /**
     * Starts the stand-in server on a free loopback port and points the client's setting at it.
     */
    static StandInAnalyticsServer startServer() throws java.io.IOException {
        StandInAnalyticsServer server = new StandInAnalyticsServer(0);
        // System properties last for the whole JVM, so each call replaces the address an earlier
        // test set with this server's port.
        System.setProperty(AnalyticsClient.SERVER_URL_PROPERTY, server.url());
        return server;
    }

    /**
     * Idles the main looper, where service connections arrive, until the condition holds.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait is capped at 20 seconds; the check after the loop turns a timeout into a failed
        // assertion rather than a silent return.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The 20 ms sleep between rounds gives work on other threads, such as HttpServer's
            // handlers, time to finish.
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
