package ir.tapsell.sdk.ads;

import android.app.Activity;
import android.app.Application;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsClientTest {

    private StandInAnalyticsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = SdkTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        ClientRegistry.initialize(app, "some-key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void awaitEvents(int count) throws InterruptedException {
        SdkTestSupport.idleUntil(() -> server.events().size() >= count);
    }

    @Test
    public void everySessionStartsWithAnEventThatCarriesTheServersUserId() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        awaitEvents(1);
        JsonObject first = server.events().get(0);
        assertEquals("session_start", first.get("eventType").getAsString());
        assertEquals(app.getPackageName(), first.getAsJsonObject("appInfo").get("packageName").getAsString());
        JsonObject userInfo = first.getAsJsonObject("userInfo");
        assertNotNull(userInfo.getAsJsonObject("deviceInfo").getAsJsonObject("geoInfo"));
        assertNotNull(userInfo.getAsJsonObject("simInfo"));
        String firstSession = first.getAsJsonObject("sessionInfo").get("sessionId").getAsString();
        AnalyticsClient client = ClientRegistry.getDefault();
        SdkTestSupport.idleUntil(() -> client.userId != null);

        // Resuming without going to the background stays in the session.
        activity.pause().resume();
        activity.pause().stop();
        activity.start().resume();
        awaitEvents(2);
        List<JsonObject> events = server.events();
        assertEquals(2, events.size());
        JsonObject second = events.get(1);
        assertEquals("session_start", second.get("eventType").getAsString());
        assertNotEquals(firstSession, second.getAsJsonObject("sessionInfo").get("sessionId").getAsString());
        assertEquals(client.userId, second.getAsJsonObject("userInfo").get("userId").getAsString());
    }

    @Test
    public void sendErrorReportsTheMessageAndSeverityInTheOpenSession() throws Exception {
        Robolectric.buildActivity(Activity.class).setup();
        ClientRegistry.getDefault().sendError("disk full", "fatal");
        awaitEvents(2);
        JsonObject error = server.events().get(1);
        assertEquals("error", error.get("eventType").getAsString());
        assertEquals("disk full", error.get("message").getAsString());
        assertEquals("fatal", error.get("errorSeverity").getAsString());
        assertEquals("Activity", error.getAsJsonObject("sessionInfo").get("currentScreen").getAsString());
    }

    @Test
    public void anErrorAnswerKeepsTheUserId() throws Exception {
        AnalyticsClient client = ClientRegistry.getDefault();
        client.sendError("first", "low");
        SdkTestSupport.idleUntil(() -> client.userId != null);
        String userId = client.userId;

        ClientRegistry.initialize(app, "");
        client.sendError("refused", "low");
        SdkTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("AnalyticsClient").stream()
                .anyMatch(log -> log.msg.startsWith("server answered 401")));
        assertEquals(userId, client.userId);

        ClientRegistry.initialize(app, "some-key");
        client.sendError("second", "low");
        awaitEvents(2);
        assertEquals(userId, server.events().get(1).getAsJsonObject("userInfo").get("userId").getAsString());
        assertEquals("second", server.events().get(1).get("message").getAsString());
    }
}
