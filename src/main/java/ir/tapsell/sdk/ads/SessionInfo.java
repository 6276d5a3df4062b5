package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

/**
 * One session, from the first resume until every activity has stopped. AnalyticsClient fills it.
 */
class SessionInfo implements NoProguard {

    private String sessionId;
    private long startTime;
    private Long lastPauseTime;
    private String currentScreen;

    SessionInfo(String sessionId, long startTime) {
        this.sessionId = sessionId;
        this.startTime = startTime;
    }

    void setLastPauseTime(long lastPauseTime) {
        this.lastPauseTime = lastPauseTime;
    }

    void setCurrentScreen(String currentScreen) {
        this.currentScreen = currentScreen;
    }
}
