package ir.tapsell.sdk.ads;

import android.content.Context;

/**
 * Every instance reports the shared event type "error". Message and severity are stored unchecked
 * and may be null.
 */
class ErrorEventEntity extends EngagementEventEntity {

    static final String EVENT_TYPE = "error";

    private String errorSeverity;
    private String message;

    ErrorEventEntity(Context context, long timestamp, String message, String errorSeverity) {
        super(context, EVENT_TYPE, timestamp);
        setMessage(message);
        setErrorSeverity(errorSeverity);
    }

    String getErrorSeverity() {return errorSeverity;}

    String getMessage() {return message;}

    void setErrorSeverity(String severity) {this.errorSeverity = severity;}

    void setMessage(String message) {this.message = message;}
}
