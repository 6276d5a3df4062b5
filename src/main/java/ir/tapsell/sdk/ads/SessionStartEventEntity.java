/*
 * Builds a session_start engagement event, stamped at construction with the time from
 * AdUtils.currentTime.
 */
package ir.tapsell.sdk.ads;

import android.content.Context;

class SessionStartEventEntity extends EngagementEventEntity {

    static final String EVENT_TYPE = "session_start";


    SessionStartEventEntity(Context context) {
        super(context, EVENT_TYPE, AdUtils.currentTime());
    }
}
