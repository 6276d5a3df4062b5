package ir.tapsell.sdk.ads;

import android.util.Log;

class AnalyticsLogger {

    private static final AnalyticsLogger instance = new AnalyticsLogger();

    static AnalyticsLogger getInstance() {
        return instance;
    }

    void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
