/*
 * Stand-in for the platform's geocoding service, which these machines lack. Robolectric's own
 * Geocoder answers only from a list set on each Geocoder instance, and GeoInfo makes its own; this
 * shadow answers every Geocoder from the known addresses, nearest first, or fails with an
 * IOException, as the platform's does, while the service is offline. Use it with
 * @Config(shadows = ...).
 */
package ir.tapsell.sdk.ads;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(Geocoder.class)
public class StandInGeocoder {

    private static List<Address> knownAddresses = new ArrayList<>();

    /**
     * Replaces the known addresses; each needs its latitude and longitude. Null takes the service
     * offline.
     */
    public static synchronized void setKnownAddresses(List<Address> addresses) {
        knownAddresses = addresses == null ? null : new ArrayList<>(addresses);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        // No range check is made here; the platform's Geocoder throws IllegalArgumentException for
        // a latitude outside -90 to 90 or a longitude outside -180 to 180.
        List<Address> nearest;
        synchronized (StandInGeocoder.class) {
            if (knownAddresses == null) {
                throw new IOException("Service not Available");
            }
            nearest = new ArrayList<>(knownAddresses);
        }
        nearest.sort(Comparator.comparingDouble(a -> Math.hypot(a.getLatitude() - latitude, a.getLongitude() - longitude)));
        return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }
}
