/*
 * Static helpers for the ads package: building a parameter map from an AdInfo, null-or-empty
 * string checks and lowercasing of keys.
 */
package ir.tapsell.sdk.ads;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdUtils {

    static long currentTime() {
        return System.currentTimeMillis();
    }

    public static Map<String, String> buildParams(AdInfo adInfo) {
        Map<String, String> params = new HashMap<>();
        params.put("adTitle", adInfo.getAdTitle());
        params.put("zoneType", adInfo.getZoneType());
        return params;
    }

    static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Null or empty keys become "_default_instance"; lowercasing uses the default locale, unlike
     * toLowerCaseUs, which fixes Locale.US.
     */
    static String normalizeKey(String str) {
        if (isEmpty(str)) {
            str = "_default_instance";
        }
        return str.toLowerCase();
    }

    static String toLowerCaseUs(String str) {
        return str == null ? null : str.toLowerCase(Locale.US);
    }

}
