package ir.tapsell.sdk.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import ir.tapsell.sdk.NoProguard;

/**
 * The host app as every event reports it.
 */
class AppInfo implements NoProguard {

    private String packageName;
    private String versionName;
    private Integer versionCode;
    private String platform;
    private String advertisingId;

    AppInfo(Context context, String platform, String advertisingId) {
        this.packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            this.versionName = info.versionName;
            this.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the version stays null
        }
        this.platform = platform;
        this.advertisingId = advertisingId;
    }
}
