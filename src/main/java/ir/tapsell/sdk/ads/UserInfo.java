/*
 * Bundles the user id with device and SIM details that are gathered from the context once, at
 * construction; afterwards only the user id can be changed.
 */
package ir.tapsell.sdk.ads;

import android.content.Context;

import ir.tapsell.sdk.NoProguard;

class UserInfo implements NoProguard {

    private String userId;
    private DeviceInfo deviceInfo;
    private SimInfo simInfo;

    UserInfo(Context context, String userId) {
        this.userId = userId;
        this.deviceInfo = new DeviceInfo(context);
        this.simInfo = new SimInfo(context);
    }

    String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
