package ir.tapsell.sdk.ads;

import android.content.Context;

import ir.tapsell.sdk.NoProguard;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base for engagement events. The constructors always leave both custom maps non-null and the
 * timestamp within the last 48 hours.
 */
abstract class EngagementEventEntity implements NoProguard {

    private AppInfo appInfo;
    private Map<String, String> customAttributes;
    private Map<String, Object> customMetrics;
    private String eventType;
    private SessionInfo sessionInfo; // Optional
    private String timestamp; // not const, can only be sent if it's not older than 48 hours, otherwise it should be current timestamp
    private UserInfo userInfo;

    EngagementEventEntity(Context context, String eventType, long timestamp) {
        this(context, eventType, timestamp, null, null);
    }

    EngagementEventEntity(Context context, String eventType, long timestamp,
                          Map<String, String> customAttributes, Map<String, Object> customMetrics) {
        setEventType(eventType);
        // The value passes through the 48-hour check, so the stored timestamp can differ from the
        // argument.
        setTimestamp(String.valueOf(timestamp));
        this.appInfo = new AppInfo(context, "Android", ValueStore.getInstance().getAdvertisingId());
        this.sessionInfo = null;
        // The caller's map is kept rather than copied, so later add calls also change that same
        // map.
        if (customAttributes == null) { customAttributes = new HashMap<>(); }
        this.customAttributes = customAttributes;
        if (customMetrics == null) { customMetrics = new HashMap<>(); }
        this.customMetrics = customMetrics;
        this.userInfo = new UserInfo(context, null);
    }

    /**
     * Keeps the given time only if it is from 0 up to, but not including, 48 hours before now.
     * Future or older times become the current time. Example: an event 50 hours old differs by
     * 180000000 ms, which is at least 172800000, so now is sent instead.
     */
    private void setTimestamp(String timestamp) {
        Long sendTimestamp = System.currentTimeMillis();
        // Non-numeric text throws NumberFormatException. The constructor always passes a formatted
        // long.
        Long mainTimestamp = Long.parseLong(timestamp);
        Long difference = sendTimestamp - mainTimestamp;
        // 172800000 ms = 48 hours
        if (difference < 172800000L && difference >= 0)
            this.timestamp = timestamp;
        else
            this.timestamp = sendTimestamp.toString();
    }

    /**
     * Null input is ignored, and keys already present are overwritten.
     */
    void addCustomAttributes(Map<String, String> customAttributes) {
        if (this.customAttributes == null)
            this.customAttributes = new HashMap<>();
        if (customAttributes != null)
            this.customAttributes.putAll(customAttributes);
    }

    void addCustomMetrics(Map<String, Object> customMetrics) {
        if (this.customMetrics == null)
            this.customMetrics = new HashMap<>();
        if (customMetrics != null)
            this.customMetrics.putAll(customMetrics);
    }

    AppInfo getAppInfo() { return appInfo; }

    Map<String, String> getCustomAttributes() { return customAttributes; }

    Map<String, Object> getCustomMetrics() { return customMetrics; }

    String getEventType() { return eventType; }

    SessionInfo getSessionInfo() { return sessionInfo; }

    String getTimestamp() { return timestamp; }

    UserInfo getUserInfo() { return userInfo; }

    /**
     * Does nothing after setUserInfo(null).
     */
    void setAnalyticsUserId(String userId) {
        if (this.userInfo != null)
            this.userInfo.setUserId(userId);
    }

    void setAppInfo(AppInfo appInfo) { this.appInfo = appInfo; }

    /**
     * Removes null-valued entries from the given map itself, so that map must be non-null and
     * modifiable.
     */
    void setCustomAttributes(Map<String, String> customAttributes) {
        Iterator<Map.Entry<String, String>> iterator = customAttributes.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == null)
                iterator.remove();
        }
        this.customAttributes = customAttributes;
    }

    void setCustomMetrics(Map<String, Object> customMetrics) {
        Iterator<Map.Entry<String, Object>> iterator = customMetrics.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() == null)
                iterator.remove();
        }
        this.customMetrics = customMetrics;
    }

    void setEventType(String eventType) { this.eventType = eventType; }

    void setSessionInfo(SessionInfo sessionInfo) { this.sessionInfo = sessionInfo; }

    void setUserInfo(UserInfo userInfo) { this.userInfo = userInfo; }

}
