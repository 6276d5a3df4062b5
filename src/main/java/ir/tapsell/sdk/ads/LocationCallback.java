package ir.tapsell.sdk.ads;

import android.location.Location;

import java.io.IOException;

/**
 * Receives the outcome of one LocationFetcher lookup; an IOException thrown here propagates
 * through the fetcher.
 */
public interface LocationCallback
{
	/**
	 * We have successfully retrieved the result
	 *
	 * @param location
	 */
	void onLocationReceived(Location location) throws IOException;

	/**
	 * We have failed to receive the location
	 */
	void onLocationUnavailable() throws IOException;
}
