package ir.tapsell.sdk.ads;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's example: a host app, under Robolectric, with the stand-ins for the analytics server,
 * Play services and the geocoder. Run it with: mvn -B -q test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInGeocoder.class)
public class Example {

    @Test
    public void run() throws Exception {
        StandInAnalyticsServer server = SdkTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();

        // What the device would have: Play services with an advertising ID, and a location fix.
        new StandInAdvertisingIdService("38400000-8cf0-11bd-b23e-10b96e40000d", false).install(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.FUSED_PROVIDER);
        fix.setLatitude(35.6892);
        fix.setLongitude(51.389);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix);
        Address address = new Address(Locale.US);
        address.setLocality("Tehran");
        address.setLatitude(35.69);
        address.setLongitude(51.39);
        StandInGeocoder.setKnownAddresses(Collections.singletonList(address));

        // The host app's part.
        ClientRegistry.initialize(app, "some-key");
        SdkTestSupport.idleUntil(() -> ValueStore.getInstance().getAdvertisingId() != null);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        SdkTestSupport.idleUntil(() -> ClientRegistry.getDefault().userId != null);
        activity.pause().stop();
        activity.start().resume();
        ClientRegistry.getDefault().sendError("example error", "warning");
        SdkTestSupport.idleUntil(() -> server.events().size() == 3);

        for (JsonObject event : server.events()) {
            System.out.println(new GsonBuilder().setPrettyPrinting().create().toJson(event));
        }
        server.stop();
    }
}
