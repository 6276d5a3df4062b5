package ir.tapsell.sdk.ads;

import android.content.Context;
import android.telephony.TelephonyManager;

import ir.tapsell.sdk.NoProguard;

/**
 * Each field stays null where telephony is missing or refuses the read.
 */
class SimInfo implements NoProguard {

    private String operator;
    private String operatorName;
    private String countryIso;

    SimInfo(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                this.operator = telephonyManager.getSimOperator();
                this.operatorName = telephonyManager.getSimOperatorName();
                this.countryIso = telephonyManager.getSimCountryIso();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
