package ir.tapsell.sdk.ads;

import android.location.Address;

import ir.tapsell.sdk.NoProguard;

/**
 * The Geocoder's address for a fix.
 */
class GeoInfoAddress implements NoProguard {
    private String addressLine;
    private String locality;
    private String subAdminArea;
    private String adminArea;
    private String postalCode;
    private String countryName;
    private String countryCode;

    static GeoInfoAddress from(Address address) {
        GeoInfoAddress a = new GeoInfoAddress();
        a.addressLine = address.getAddressLine(0);
        a.locality = address.getLocality();
        a.subAdminArea = address.getSubAdminArea();
        a.adminArea = address.getAdminArea();
        a.postalCode = address.getPostalCode();
        a.countryName = address.getCountryName();
        a.countryCode = address.getCountryCode();
        return a;
    }
}
