package ir.tapsell.sdk.ads;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.CellIdentityGsmBuilder;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The advertising-ID, location and cell jobs, each through ClientRegistry to the event that the
 * stand-in server receives.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {

    private StandInAnalyticsServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.resetSdk();
        server = SdkTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private JsonObject sendError() throws InterruptedException {
        ClientRegistry.getDefault().sendError("probe", "low");
        SdkTestSupport.idleUntil(() -> server.events().size() == 1);
        return server.events().get(0);
    }

    private JsonObject geoInfo() throws InterruptedException {
        ClientRegistry.initialize(app, "some-key");
        return sendError().getAsJsonObject("userInfo").getAsJsonObject("deviceInfo").getAsJsonObject("geoInfo");
    }

    private static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(1700000000000L);
        return location;
    }

    private static Address address(String locality, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St, " + locality);
        address.setLocality(locality);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private LocationManager grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void advertisingIdReachesTheNextEvent() throws Exception {
        new StandInAdvertisingIdService("38400000-8cf0-11bd-b23e-10b96e40000d", false).install(app);
        ClientRegistry.initialize(app, "some-key");
        SdkTestSupport.idleUntil(() -> ValueStore.getInstance().getAdvertisingId() != null);
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d",
                sendError().getAsJsonObject("appInfo").get("advertisingId").getAsString());
    }

    @Test
    public void withoutThePlayStoreTheAdvertisingIdStaysUnset() throws Exception {
        ClientRegistry.initialize(app, "some-key");
        SdkTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("AnalyticsClient").stream()
                .anyMatch(log -> log.msg.equals("advertising ID unavailable")));
        assertNull(ValueStore.getInstance().getAdvertisingId());
        assertFalse(sendError().getAsJsonObject("appInfo").has("advertisingId"));
    }

    @Test
    @Config(shadows = StandInGeocoder.class)
    public void playServicesFixAndItsAddressReachTheEvent() throws Exception {
        LocationManager locationManager = grantLocation();
        shadowOf(locationManager).setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix("Fused", 35.7, 51.4));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 1, 1));
        StandInGeocoder.setKnownAddresses(Arrays.asList(address("Shiraz", 29.6, 52.5), address("Tehran", 35.69, 51.39)));

        JsonObject location = geoInfo().getAsJsonObject("locationAndroid");
        assertEquals("fused", location.get("provider").getAsString());
        assertEquals(35.7, location.get("latitude").getAsDouble(), 0);
        assertEquals(51.4, location.get("longitude").getAsDouble(), 0);
        assertEquals("Tehran", location.getAsJsonObject("address").get("locality").getAsString());
        assertEquals("1 Main St, Tehran", location.getAsJsonObject("address").get("addressLine").getAsString());
    }

    @Test
    @Config(shadows = StandInGeocoder.class)
    public void withoutAPlayServicesFixTheNetworkFixWinsOverGps() throws Exception {
        LocationManager locationManager = grantLocation();
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 1, 2));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 3, 4));
        StandInGeocoder.setKnownAddresses(Arrays.asList(address("Shiraz", 3, 4), address("Tehran", 1, 2)));

        JsonObject location = geoInfo().getAsJsonObject("locationAndroid");
        assertEquals("network", location.get("provider").getAsString());
        assertEquals(3, location.get("latitude").getAsDouble(), 0);
        assertEquals("Shiraz", location.getAsJsonObject("address").get("locality").getAsString());
    }

    @Test
    @Config(shadows = StandInGeocoder.class)
    public void withTheGeocoderOfflineThePlayServicesFixIsSentWithoutAddress() throws Exception {
        shadowOf(grantLocation()).setLastKnownLocation(LocationManager.FUSED_PROVIDER, fix("Fused", 35.7, 51.4));
        StandInGeocoder.setKnownAddresses(null);

        JsonObject location = geoInfo().getAsJsonObject("locationAndroid");
        assertEquals("fused", location.get("provider").getAsString());
        assertFalse(location.has("address"));
    }

    @Test
    @Config(shadows = StandInGeocoder.class)
    public void withTheGeocoderOfflineTheGpsFixStillGivesWayToTheNetworkFix() throws Exception {
        LocationManager locationManager = grantLocation();
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix("gps", 1, 2));
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 3, 4));
        StandInGeocoder.setKnownAddresses(null);

        assertEquals("network", geoInfo().getAsJsonObject("locationAndroid").get("provider").getAsString());
    }

    @Test
    public void aFinishedLookupDisconnectsAndItsListenersStillCompareAndPrint() throws Exception {
        grantLocation();
        LocationFetcher fetcher = new LocationFetcher();
        fetcher.getLocation(app, new LocationCallback() {
            @Override
            public void onLocationReceived(Location location) {
            }

            @Override
            public void onLocationUnavailable() {
            }
        });

        assertFalse(((GoogleApiClient) field(fetcher, "googleApiClient")).isConnected());
        for (String name : Arrays.asList("connectionCallbacksProxy", "failedListenerProxy")) {
            Object listener = field(fetcher, name);
            assertTrue(listener.equals(listener));
            assertFalse(listener.equals(fetcher));
            assertNotNull(listener.toString());
        }
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void withoutLocationPermissionsNoFixIsSent() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", 3, 4));

        assertEquals(0, geoInfo().getAsJsonObject("locationAndroid").size());
    }

    @Test
    @Config(shadows = NeighboringCellsTelephonyManager.class)
    public void cellsReachTheEvent() throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        NeighboringCellsTelephonyManager radio = Shadow.extract(telephonyManager);
        radio.setNeighboringCellInfo(Collections.singletonList(new NeighboringCellInfo(-70, 4321)));
        radio.setAllCellInfo(Arrays.asList(
                CellInfoGsmBuilder.newBuilder().setCellIdentity(CellIdentityGsmBuilder.newBuilder()
                        .setMcc("432").setMnc("11").setLac(100).setCid(200).setArfcn(50).setBsic(7).build()).build(),
                CellInfoLteBuilder.newBuilder().setCellIdentity(CellIdentityLteBuilder.newBuilder()
                        .setMcc("432").setMnc("35").setCi(3000).setPci(40).setTac(500).setEarfcn(1800).build()).build()));

        JsonObject geoInfo = geoInfo();
        assertEquals(4321, geoInfo.getAsJsonArray("cellInfos").get(0).getAsJsonObject().get("cid").getAsInt());
        JsonObject gsm = geoInfo.getAsJsonArray("gsms").get(0).getAsJsonObject();
        assertEquals(432, gsm.get("mcc").getAsInt());
        assertEquals(200, gsm.get("cid").getAsInt());
        assertEquals(50, gsm.get("arfcn").getAsInt());
        JsonObject lte = geoInfo.getAsJsonArray("ltes").get(0).getAsJsonObject();
        assertEquals(3000, lte.get("ci").getAsInt());
        assertEquals(1800, lte.get("earfcn").getAsInt());
        assertEquals(0, geoInfo.getAsJsonArray("cdmas").size());
    }

    @Test
    public void withoutNeighbouringCellsTheOtherCellsAreStillRead() throws Exception {
        TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephonyManager).setAllCellInfo(Collections.singletonList(CellInfoGsmBuilder.newBuilder()
                .setCellIdentity(CellIdentityGsmBuilder.newBuilder().setMcc("432").setMnc("11").setLac(100).setCid(200).build()).build()));
        GsmCellLocation cellLocation = new GsmCellLocation();
        cellLocation.setLacAndCid(100, 200);
        shadowOf(telephonyManager).setCellLocation(cellLocation);

        JsonObject geoInfo = geoInfo();
        assertEquals(200, geoInfo.getAsJsonArray("gsms").get(0).getAsJsonObject().get("cid").getAsInt());
        assertEquals(200, geoInfo.getAsJsonObject("gsmCellLocation").get("cid").getAsInt());
    }
}
