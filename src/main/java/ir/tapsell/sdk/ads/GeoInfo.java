/*
 * Gathers a one-shot snapshot of the device's surroundings: the constructor scans the radio cells
 * and then, if asked and permitted, requests a location fix. Cell data comes from TelephonyManager
 * in three passes. The first takes neighboring cells. The second takes the full cell list, sorted
 * into GSM, CDMA, LTE and WCDMA lists, with private frequency fields read by reflection on Android
 * N and newer. The third takes the serving GSM cell location. The location goes through a
 * LocationFetcher callback, which fills locationAndroid from the delivered fix or from the last
 * known GPS and network fixes, each reverse-geocoded to an address. Each stage catches its own
 * failures and prints them, so one stage failing does not stop the next.
 */
package ir.tapsell.sdk.ads;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import ir.tapsell.sdk.NoProguard;
import ir.tapsell.sdk.utils.GsonHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every field except locationAndroid is transient, so serializers that honor the modifier (Java
 * serialization and, by default, Gson) write only the location; the cell lists are kept in memory
 * but left out of such output.
 */
class GeoInfo implements NoProguard {
    private transient List<GeoInfoCDMA> cdmas;
    private transient List<GeoInfoGSM> gsms;
    private transient List<GeoInfoLte> ltes;
    private transient List<GeoInfoWcdma> wcdmas;
    private transient List<CellInfo> cellInfos;
    private GeoInfoLocationAndroid locationAndroid;
    private transient GeoInfoGsmCellLocation gsmCellLocation;

    /**
     * Only ever set to null in this class; no Android source fills it.
     */
    private transient GeoInfoLocationIOS locationIOS;

    /**
     * All lists start empty and both location holders start as all-null defaults before the scan
     * runs. fetchCellLocations then only adds to or replaces them, so a failed stage leaves an
     * empty value instead of null.
     */
    GeoInfo(Context context, boolean listenLocation) {
        AnalyticsLogger.getInstance().log("GeoInfo", "GeoInfo initialize");

        this.cdmas = new ArrayList<>();
        this.gsms = new ArrayList<>();
        this.ltes = new ArrayList<>();
        this.wcdmas = new ArrayList<>();
        this.cellInfos = new ArrayList<>();
        this.gsmCellLocation = new GeoInfoGsmCellLocation();//default values
        this.locationAndroid = new GeoInfoLocationAndroid();//default values
        this.locationIOS = null;

        fetchCellLocations(context, listenLocation);
    }

    /**
     * Reads the private mArfcn field of the identity by reflection instead of through a public
     * getter. Any Throwable (missing field, blocked access, non-Integer value) is swallowed and
     * yields null, which the caller stores unchanged in the GSM record.
     */
    private static Integer getArfcn(CellIdentityGsm cellIdentity) {
        Integer arfcn = null;
        try {
            Class clazz = cellIdentity.getClass();
            Field f = clazz.getDeclaredField("mArfcn");
            f.setAccessible(true);
            arfcn = (Integer) f.get(cellIdentity);
        } catch (Throwable ignore) {
        }
        return arfcn;
    }

    /**
     * Same reflective pattern as getArfcn, for the private mBsic field; null on any failure.
     */
    private static Integer getBsic(CellIdentityGsm cellIdentity) {
        Integer bsic = null;
        try {
            Class clazz = cellIdentity.getClass();
            Field f = clazz.getDeclaredField("mBsic");
            f.setAccessible(true);
            bsic = (Integer) f.get(cellIdentity);
        } catch (Throwable ignore) {
        }
        return bsic;
    }

    /**
     * Same reflective pattern as getArfcn, for the private mEarfcn field of an LTE identity; null
     * on any failure.
     */
    private static Integer getEarfcn(CellIdentityLte cellIdentity) {
        Integer earfcn = null;
        try {
            Class clazz = cellIdentity.getClass();
            Field f = clazz.getDeclaredField("mEarfcn");
            f.setAccessible(true);
            earfcn = (Integer) f.get(cellIdentity);
        } catch (Throwable ignore) {
        }
        return earfcn;
    }

    /**
     * Same reflective pattern as getArfcn, for the private mUarfcn field of a WCDMA identity; null
     * on any failure.
     */
    private static Integer getUarfcn(CellIdentityWcdma cellIdentity) {
        Integer uarfcn = null;
        try {
            Class clazz = cellIdentity.getClass();
            Field f = clazz.getDeclaredField("mUarfcn");
            f.setAccessible(true);
            uarfcn = (Integer) f.get(cellIdentity);
        } catch (Throwable ignore) {
        }
        return uarfcn;
    }

    /**
     * Runs the cell stage and then the location stage, each inside its own catch-all, so a
     * telephony failure still lets the location request go ahead. Results are written into this
     * object's fields, not returned.
     */
    private void fetchCellLocations(
            final Context context,
            boolean listenLocation
    ) {
        AnalyticsLogger.getInstance().log("GeoInfo", "fetch cell locations");

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager skips all three cell passes, and the method moves straight
            // on to location.
            if (telephonyManager != null) {
                // The full cell scan and the cell-location read run even when this list is null
                // or the deprecated call is unsupported.
                List<NeighboringCellInfo> neighboringCellInfoList = null;
                try {
                    neighboringCellInfoList = telephonyManager.getNeighboringCellInfo();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Neighboring cells go into cellInfos as this package's own CellInfo type, not
                // android.telephony.CellInfo, with each value copied as reported.
                if (neighboringCellInfoList != null) {
                    for (NeighboringCellInfo nci : neighboringCellInfoList) {
                        CellInfo cellInfo = new CellInfo(nci.getCid(), nci.getLac(), nci.getPsc(), nci.getRssi(), nci.getNetworkType());
                        this.cellInfos.add(cellInfo);
                    }
                }

                    // getAllCellInfo exists from API 17, so older devices skip this pass and get
                    // only neighboring cells and the GSM cell location. A null list adds nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        List<android.telephony.CellInfo> cellInfos = telephonyManager.getAllCellInfo();
                        if (cellInfos != null) {
                            // Each element is one concrete CellInfo subclass, so it is added to at
                            // most one of the four lists; any other kind of cell is skipped
                            // without a record.
                            for (android.telephony.CellInfo cellInfo : cellInfos) {
                                //gsm process
                                if (cellInfo instanceof CellInfoGsm) {
                                    CellIdentityGsm cellIdentity = ((CellInfoGsm) cellInfo).getCellIdentity();
                                    // A null identity drops the cell instead of storing a partial
                                    // record.
                                    if (cellIdentity != null) {
                                        Integer bsic = null;
                                        Integer arfcn = null;
                                        // Below Android N the reflective reads are skipped, and
                                        // both values stay null in the stored record.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            bsic = getBsic(cellIdentity);
                                            arfcn = getArfcn(cellIdentity);
                                        }
                                        GeoInfoGSM g = new GeoInfoGSM(
                                                cellIdentity.getMcc(),
                                                cellIdentity.getMnc(),
                                                cellIdentity.getLac(),
                                                cellIdentity.getCid(),
                                                arfcn,
                                                bsic
                                        );
                                        this.gsms.add(g);
                                    }
                                } else if (cellInfo instanceof CellInfoCdma) {
                                    CellIdentityCdma cellIdentity = ((CellInfoCdma) cellInfo).getCellIdentity();
                                    if (cellIdentity != null) {
                                        GeoInfoCDMA g = new GeoInfoCDMA(
                                                cellIdentity.getNetworkId(),
                                                cellIdentity.getSystemId(),
                                                cellIdentity.getBasestationId(),
                                                cellIdentity.getLongitude(),
                                                cellIdentity.getLatitude()
                                        );
                                        this.cdmas.add(g);
                                    }
                                }
                                // A separate if rather than another else-if. The outcome is the
                                // same, because a cell that matched GSM or CDMA cannot also be
                                // LTE.
                                if (cellInfo instanceof CellInfoLte) {
                                    CellIdentityLte cellIdentity = ((CellInfoLte) cellInfo).getCellIdentity();
                                    if (cellIdentity != null) {
                                        Integer earfcn = null;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            earfcn = getEarfcn(cellIdentity);
                                        }
                                        GeoInfoLte g = new GeoInfoLte(
                                                cellIdentity.getMcc(),
                                                cellIdentity.getMnc(),
                                                cellIdentity.getCi(),
                                                cellIdentity.getPci(),
                                                cellIdentity.getTac(),
                                                earfcn
                                        );
                                        this.ltes.add(g);
                                    }
                                }
                                // CellInfoWcdma exists only from API 18, one level above the outer
                                // check, hence this extra guard.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    if(cellInfo instanceof CellInfoWcdma) {
                                        CellIdentityWcdma cellidentity = ((CellInfoWcdma) cellInfo).getCellIdentity();
                                        if (cellidentity != null) {
                                            Integer uarfcn = null;
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                                uarfcn = getUarfcn(cellidentity);
                                            }
                                            GeoInfoWcdma p = new GeoInfoWcdma(
                                                    cellidentity.getMcc(),
                                                    cellidentity.getMnc(),
                                                    cellidentity.getLac(),
                                                    cellidentity.getCid(),
                                                    cellidentity.getPsc(),
                                                    uarfcn
                                            );
                                            this.wcdmas.add(p);
                                        }
                                    }
                                }
                            }
                        }
                    }



                    // getCellLocation yields a GsmCellLocation only on GSM-type networks. Any
                    // other subtype makes the cast throw, this inner catch absorbs it, and
                    // gsmCellLocation keeps its default.
                    try {
                        GsmCellLocation gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                        if (gsmCellLocation != null) {
                            this.gsmCellLocation = new GeoInfoGsmCellLocation(
                                    gsmCellLocation.getLac(),
                                    gsmCellLocation.getCid(),
                                    gsmCellLocation.getPsc()
                            );
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AnalyticsLogger.getInstance().log("GeoInfo", "fet geo loc");
        try {
            // With listenLocation false, only cell data is collected and locationAndroid stays at
            // its empty default.
            if (!listenLocation) {
                AnalyticsLogger.getInstance().log("GeoInfo", "Not loc listening");
            } else {
                AnalyticsLogger.getInstance().log("GeoInfo", "start get geo");
                // Both fine and coarse permissions must be granted; holding only coarse skips
                // location entirely.
                if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    AnalyticsLogger.getInstance().log("GeoInfo", "get loc manager");
                    final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // The LocationManager is used only by the fallback callback below, but a null
                    // manager skips the whole request.
                    if (locationManager != null) {
                        // locationAndroid is replaced only inside these callbacks. Whether that
                        // happens before the constructor returns depends on when LocationFetcher
                        // invokes them.
                        new LocationFetcher().getLocation(context, new LocationCallback() {
                            @Override
                            public void onLocationReceived(Location location) throws IOException {
                                    AnalyticsLogger.getInstance().log("GeoInfo", "has location GPS");
                                    GeoInfoLocationAndroid locationGPS = new GeoInfoLocationAndroid();
                                    locationGPS.setAccuracy(location.getAccuracy());
                                    locationGPS.setAltitude(location.getAltitude());
                                    locationGPS.setBearing(location.getBearing());
                                    // getElapsedRealtimeNanos exists from API 17; on older devices
                                    // that field stays null.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                        locationGPS.setElapsedRealtimeNanos(location.getElapsedRealtimeNanos());
                                    }
                                    locationGPS.setLatitude(location.getLatitude());
                                    locationGPS.setLongitude(location.getLongitude());
                                    locationGPS.setProvider(location.getProvider());
                                    locationGPS.setSpeed(location.getSpeed());
                                    locationGPS.setRecordTime(location.getTime());
                                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                                    // Asks for at most one address. An empty or null list, or an
                                    // IOException from the geocoder, leaves the address null, but
                                    // the fix is still kept.
                                    try {
                                        List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                        if (addressList != null && addressList.size() > 0) {
                                            locationGPS.setAddress(GeoInfoAddress.from(addressList.get(0)));
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    AnalyticsLogger.getInstance().log("GeoInfo", GsonHelper.getCustomGson().toJson(locationGPS));
                                    locationAndroid = locationGPS;
                            }

                            @Override
                            public void onLocationUnavailable() throws IOException {
                                    AnalyticsLogger.getInstance().log("GeoInfo", "loc manager not null, get location");
                                    Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                    if (locationGPS != null) {
                                        AnalyticsLogger.getInstance().log("GeoInfo", "has location GPS");
                                        GeoInfoLocationAndroid l = new GeoInfoLocationAndroid();
                                        l.setAccuracy(locationGPS.getAccuracy());
                                        l.setAltitude(locationGPS.getAltitude());
                                        l.setBearing(locationGPS.getBearing());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            l.setElapsedRealtimeNanos(locationGPS.getElapsedRealtimeNanos());
                                        }
                                        l.setLatitude(locationGPS.getLatitude());
                                        l.setLongitude(locationGPS.getLongitude());
                                        l.setProvider(locationGPS.getProvider());
                                        l.setSpeed(locationGPS.getSpeed());
                                        l.setRecordTime(locationGPS.getTime());
                                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                                        try {
                                            List<Address> addressList = geocoder.getFromLocation(locationGPS.getLatitude(), locationGPS.getLongitude(), 1);
                                            if (addressList != null && addressList.size() > 0) {
                                                l.setAddress(GeoInfoAddress.from(addressList.get(0)));
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        AnalyticsLogger.getInstance().log("GeoInfo", GsonHelper.getCustomGson().toJson(l));
                                        locationAndroid = l;
                                    }


                                    AnalyticsLogger.getInstance().log("GeoInfo", "start get geo network, get location");
                                    // Read even after a GPS fix was stored, which is why a network
                                    // fix replaces it.
                                    Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                    if (locationNetwork != null) {
                                        AnalyticsLogger.getInstance().log("GeoInfo", "has location Network");
                                        GeoInfoLocationAndroid l = new GeoInfoLocationAndroid();
                                        l.setAccuracy(locationNetwork.getAccuracy());
                                        l.setAltitude(locationNetwork.getAltitude());
                                        l.setBearing(locationNetwork.getBearing());
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                            l.setElapsedRealtimeNanos(locationNetwork.getElapsedRealtimeNanos());
                                        }
                                        l.setLatitude(locationNetwork.getLatitude());
                                        l.setLongitude(locationNetwork.getLongitude());
                                        l.setProvider(locationNetwork.getProvider());
                                        l.setSpeed(locationNetwork.getSpeed());
                                        l.setRecordTime(locationNetwork.getTime());
                                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                                        try {
                                            List<Address> addressList = geocoder.getFromLocation(locationNetwork.getLatitude(), locationNetwork.getLongitude(), 1);
                                            if (addressList != null && addressList.size() > 0) {
                                                l.setAddress(GeoInfoAddress.from(addressList.get(0)));
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        AnalyticsLogger.getInstance().log("GeoInfo", GsonHelper.getCustomGson().toJson(l));
                                        locationAndroid = l;
                                    }
                            }
                        });

                        // Logged as soon as getLocation returns, which is not necessarily after a
                        // callback has run.
                        AnalyticsLogger.getInstance().log("GeoInfo", "finish fetch location");

                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
