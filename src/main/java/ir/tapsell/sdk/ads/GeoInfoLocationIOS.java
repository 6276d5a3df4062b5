/*
 * Declares location and address fields with no constructor beyond the default and no accessors, so
 * nothing in these files fills them; GeoInfo only holds null for it.
 */
package ir.tapsell.sdk.ads;

import ir.tapsell.sdk.NoProguard;

class GeoInfoLocationIOS implements NoProguard {
    private Double altitude;
    private Double latitude;
    private Double longitude;
    private Double verticalAccuracy;
    private Double horizontalAccuracy;
    private String address;
    private String administrativeArea;
    private String country;
    private String inlandWater;
    private String iosCountryCode;
    private String locality;
    private String name;
    private String ocean;
    private String postalCode;
    private String subAdministrativeArea;
}
