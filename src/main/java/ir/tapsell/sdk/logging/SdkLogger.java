package ir.tapsell.sdk.logging;

import android.util.Log;

public class SdkLogger {

    private static final String TAG = "TapsellSdk";

    public static void logError(String message) {
        // Log rejects a null message, and an exception's message may be null.
        Log.e(TAG, String.valueOf(message));
    }
}
