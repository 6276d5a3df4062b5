package ir.tapsell.sdk.ads;

import android.content.Context;
import android.os.Build;

import ir.tapsell.sdk.NoProguard;

import java.util.Locale;

class DeviceInfo implements NoProguard {

    private String manufacturer;
    private String model;
    private String osVersion;
    private int sdkVersion;
    private String language;
    private GeoInfo geoInfo;

    DeviceInfo(Context context) {
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.sdkVersion = Build.VERSION.SDK_INT;
        this.language = Locale.getDefault().getLanguage();
        this.geoInfo = new GeoInfo(context, true);
    }
}
