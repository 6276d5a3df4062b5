/*
 * Stand-in for the Play services advertising identifier service, which these machines lack. It
 * answers the two binder transactions that AdvertisingIdFetcher makes, and install() registers it
 * under Robolectric for the intent that the fetcher binds, beside a Play Store package.
 */
package ir.tapsell.sdk.ads;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.Parcel;

import static org.robolectric.Shadows.shadowOf;

public class StandInAdvertisingIdService extends Binder {

    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private final String advertisingId;
    private final boolean limitAdTracking;

    public StandInAdvertisingIdService(String advertisingId, boolean limitAdTracking) {
        this.advertisingId = advertisingId;
        this.limitAdTracking = limitAdTracking;
    }

    /**
     * Installs a Play Store package and binds this service to the identifier intent.
     */
    public void install(Application app) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case FIRST_CALL_TRANSACTION:
                reply.writeNoException();
                reply.writeString(advertisingId);
                return true;
            case FIRST_CALL_TRANSACTION + 1:
                // The int argument is read and dropped, and the reply is always the flag given to
                // the constructor, whereas Play services answers from the device's ad-tracking
                // setting.
                data.readInt();
                reply.writeNoException();
                reply.writeInt(limitAdTracking ? 1 : 0);
                return true;
            default:
                return false;
        }
    }
}
