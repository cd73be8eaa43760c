/*
 * Checks how GeoLocator chooses between GPS and network fixes, using Robolectric's location
 * manager shadow. Last known fixes are compared by age and accuracy, a lone fix is returned, and
 * no fix gives null. A network fix that arrives first ends the wait and removes the update
 * listener.
 */
package it.synono.ristoranti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GeoLocatorTest {

	private static final String GPS = LocationManager.GPS_PROVIDER;
	private static final String NETWORK = LocationManager.NETWORK_PROVIDER;

	private LocationManager locationManager = (LocationManager) RuntimeEnvironment
			.getApplication().getSystemService(Context.LOCATION_SERVICE);

	private Location fix(String provider, int minutes, float accuracy) {
		Location location = new Location(provider);
		// Minutes become epoch milliseconds, so minute 10 is 600000 ms. Accuracy is the radius in
		// metres.
		location.setTime(minutes * 60 * 1000L);
		location.setAccuracy(accuracy);
		return location;
	}

	/** The last known fixes with both providers disabled, so nothing waits. */
	private String best(Location gps, Location network) {
		shadowOf(locationManager).setLastKnownLocation(GPS, gps);
		shadowOf(locationManager).setLastKnownLocation(NETWORK, network);
		// The fixes are set before the providers are disabled. The result is reduced to the
		// provider name, so each assertion reads which fix won.
		shadowOf(locationManager).setProviderEnabled(GPS, false);
		shadowOf(locationManager).setProviderEnabled(NETWORK, false);
		Location best = new GeoLocator(locationManager).getCurrentLocation();
		return best == null ? null : best.getProvider();
	}

	@Test
	public void chooseBetterLocationRules() {
		// More than two minutes newer wins, even when far less accurate.
		assertEquals(NETWORK, best(fix(GPS, 10, 5), fix(NETWORK, 13, 1000)));
		// Within two minutes, more accurate by over 200 m wins, even when older.
		assertEquals(NETWORK, best(fix(GPS, 11, 500), fix(NETWORK, 10, 50)));
		// Below that, the fix both newer and more accurate wins.
		assertEquals(NETWORK, best(fix(GPS, 10, 150), fix(NETWORK, 11, 50)));
		// A mixed case keeps the GPS fix.
		assertEquals(GPS, best(fix(GPS, 11, 150), fix(NETWORK, 10, 50)));
	}

	@Test
	public void aLoneFixIsReturnedAndNoFixGivesNull() {
		// A null last known fix for one provider is passed over in favour of the other.
		assertEquals(NETWORK, best(null, fix(NETWORK, 10, 50)));
		assertNull(best(null, null));
	}

	@Test
	public void theWaitingListenerIsRemovedWhenTheNetworkFixComesFirst() {
		shadowOf(locationManager).setProviderEnabled(GPS, true);
		shadowOf(locationManager).setProviderEnabled(NETWORK, true);
		GeoLocator locator = new GeoLocator(locationManager);
		// No GPS fix ever arrives, so the network fix alone must end the wait. Idling the main
		// looper delivers it to the locator.
		shadowOf(locationManager).simulateLocation(fix(NETWORK, 10, 50));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(NETWORK, locator.getCurrentLocation().getProvider());
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
	}
}
