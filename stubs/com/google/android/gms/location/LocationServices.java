/*
 * Stand-in for Play services' LocationServices, which these machines lack. Its fused API answers
 * with LocationManager's last known fix of the fused provider, or null where there is none, so
 * that no fix is made up.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = client -> {
        // The client's connection is not checked here; Play services' getLastLocation throws
        // IllegalStateException when the client is not connected.
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.getLastKnownLocation(LocationManager.FUSED_PROVIDER);
    };
}
