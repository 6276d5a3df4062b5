package ir.tapsell.sdk.ads;

import android.app.Application;
import android.content.Context;

import ir.tapsell.sdk.utils.GsonHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One analytics account: follows the app's activities through ActivityLifecycleTracker, opens a
 * session on the first resume and closes it when every activity has stopped, and sends each event
 * with the open session and the user id that the server last returned.
 */
public class AnalyticsClient {

    /**
     * The Java system property that overrides the server's address.
     */
    static final String SERVER_URL_PROPERTY = "ir.tapsell.sdk.analytics.serverUrl";
    static final String DEFAULT_SERVER_URL = "http://api.deepchart.io";
    static final String EVENTS_PATH = "/v1/events";
    static final String ACCOUNT_KEY_HEADER = "Account-Key";

    private static final String TAG = "AnalyticsClient";
    private static final AnalyticsLogger logger = AnalyticsLogger.getInstance();

    private Context context;
    private String accountKey;
    private boolean trackerAttached = false;
    private SessionInfo sessionInfo;
    /**
     * The user id that the server last returned; package-private so that tests can wait for it.
     */
    volatile String userId;

    static String serverUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, DEFAULT_SERVER_URL);
    }

    public synchronized void initialize(Application app, String accountKey) {
        this.context = app.getApplicationContext();
        this.accountKey = accountKey;
        if (!trackerAttached) {
            app.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        }
        AdvertisingInfoLoader.loadAdvertisingInfo(context, new AdvertisingInfoLoader.AdvertisingInfoCallback() {
            @Override
            public void onSuccess(AdvertisingInfo info) {
                ValueStore.getInstance().setAdvertisingId(info.getAdvertisingId());
            }

            @Override
            public void onFailure() {
                logger.log(TAG, "advertising ID unavailable");
            }
        });
    }

    void onTrackerAttached() {
        trackerAttached = true;
    }

    synchronized void onResume(long time) {
        if (sessionInfo == null) {
            sessionInfo = new SessionInfo(UUID.randomUUID().toString(), time);
            send(new SessionStartEventEntity(context));
        }
    }

    synchronized void onPause(long time) {
        if (sessionInfo != null) {
            sessionInfo.setLastPauseTime(time);
        }
    }

    synchronized void setCurrentScreen(String name) {
        if (sessionInfo != null) {
            sessionInfo.setCurrentScreen(name);
        }
    }

    synchronized void onAllActivitiesStopped(long time) {
        sessionInfo = null;
    }

    public synchronized void sendError(String message, String errorSeverity) {
        send(new ErrorEventEntity(context, AdUtils.currentTime(), message, errorSeverity));
    }

    private void send(EngagementEventEntity event) {
        event.setSessionInfo(sessionInfo);
        event.setAnalyticsUserId(userId);
        Map<String, String> headers = new HashMap<>();
        headers.put(ACCOUNT_KEY_HEADER, accountKey);
        RemoteClient.getInstance().execute(context, serverUrl() + EVENTS_PATH, null, event,
                RemoteClient.RequestMethod.POST_JSON, resultCallback, false, headers);
    }

    private final ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onNoNetwork() {
            logger.logError(TAG, "no network, event not sent");
        }

        /**
         * RemoteClient hands every completed response here, whatever its status.
         */
        @Override
        public void onResponse(int statusCode, String body) {
            if (statusCode < 400) {
                ServerResultModel result = GsonHelper.getCustomGson().fromJson(body, ServerResultModel.class);
                if (result != null && result.userId != null) {
                    userId = result.userId;
                }
            } else {
                logger.logError(TAG, "server answered " + statusCode + ": " + body);
            }
        }

        @Override
        public void onError(Integer statusCode, Throwable throwable) {
            logger.logError(TAG, "event not sent: " + throwable);
        }
    };
}
