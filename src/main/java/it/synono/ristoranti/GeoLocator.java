/*
 * Finds a device position by merging the last known GPS and network fixes with fresh fixes from
 * listeners on both providers. The constructor registers the listeners at once, so fixes may
 * arrive before getCurrentLocation is called. That method seeds the best fix, waits on a shared
 * latch for up to a timeout, then removes both listeners and returns the best fix, or null. Every
 * fix goes through chooseBetterLocation, which keeps the newer fix when the times differ by more
 * than two minutes and otherwise weighs accuracy against age.
 */
package it.synono.ristoranti;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GeoLocator {

	/**
	 * Two minutes in milliseconds, 120000; fixes further apart than this are compared by time
	 * alone.
	 */
	private static final long TWO_MINUTES = 1000 * 60 * 2;
	private static final String LOG_TAG = "mobc3-GeoLocator";
	public static final int DEFAULT_SECOND_TIMEOUT = 15;

	private LocationManager locationManager;

	/**
	 * Best fix so far, written by both listeners and by getCurrentLocation; null until some fix
	 * exists.
	 */
	private Location currentBestLocation;

	/**
	 * Has a count of one, so the first event from either provider releases it: a fix, a disable,
	 * or the provider found off in refreshLocation. The wait in getCurrentLocation then ends
	 * without waiting for the other provider.
	 */
	private CountDownLatch latch;

	private LocationListener locationListenerNetwork;

	private LocationListener locationListenerGps;

	public GeoLocator(LocationManager locationManager) {
		this.locationManager = locationManager;
		refreshLocation(locationManager);
	}

	public void refreshLocation(LocationManager locationManager) {
		latch = new CountDownLatch(1);

		locationListenerNetwork = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Log.d(LOG_TAG, "network location received: " + location);
				// One fix is enough, so the listener unregisters itself after the first one.
				GeoLocator.this.locationManager.removeUpdates(this);
				currentBestLocation = chooseBetterLocation(currentBestLocation,
						location);
				latch.countDown();
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d(LOG_TAG, "network location provider has been disabled");
				GeoLocator.this.locationManager.removeUpdates(this);
				latch.countDown();
			}
		};

		locationListenerGps = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				Log.d(LOG_TAG, "gps location received: " + location);
				GeoLocator.this.locationManager.removeUpdates(this);
				currentBestLocation = chooseBetterLocation(currentBestLocation,
						location);
				latch.countDown();
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.d(LOG_TAG, "gps location provider has been disabled");
				GeoLocator.this.locationManager.removeUpdates(this);
				latch.countDown();
			}
		};

		// Updates are requested with zero minimum time and distance, so the first available fix is
		// delivered; a provider that is off releases the latch here instead.
		if (locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			Log.d(LOG_TAG, "listening network location provider");
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListenerNetwork);
		} else {
			Log.d(LOG_TAG, "network location provider disabled");
			latch.countDown();
		}

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Log.d(LOG_TAG, "listening gps location provider");
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					0, 0, locationListenerGps);
		} else {
			Log.d(LOG_TAG, "gps location provider disabled");
			latch.countDown();
		}
	}

	public Location getCurrentLocation() {
		return getCurrentLocation(DEFAULT_SECOND_TIMEOUT);
	}

	/**
	 * Waits on the latch and listeners that refreshLocation set up, which the constructor already
	 * calls. An interrupt ends the wait early, and the best fix so far is still returned.
	 */
	public Location getCurrentLocation(int timeOutSeconds) {
		Location locationGps = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location locationNet = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Seeds the result with the last known fixes, merged with a listener fix that came before
		// this line. Listener fixes arriving during the wait are merged into it.
		currentBestLocation = chooseBetterLocation(
				chooseBetterLocation(locationGps, locationNet), currentBestLocation);
		Log.d(LOG_TAG, "lastKnow location " + currentBestLocation);

		try {
			latch.await(timeOutSeconds, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
		}
		// The wait is over, so a listener still waiting for its first fix is removed too.
		locationManager.removeUpdates(locationListenerNetwork);
		locationManager.removeUpdates(locationListenerGps);
		Log.d(LOG_TAG, "awaited location, choose location is: "
				+ currentBestLocation);
		return currentBestLocation;
	}

	/**
	 * Synchronized because listener callbacks and getCurrentLocation may run on different threads.
	 * A null input yields the other fix, or null when both are null.
	 */
	private synchronized Location chooseBetterLocation(Location locationA,
			Location locationB) {

		boolean aAvailabe = locationA != null;
		boolean bAvailable = locationB != null;

		if (aAvailabe && bAvailable) {
		} else {
			if (aAvailabe) {
				return locationA;
			} else if (bAvailable) {
				return locationB;
			} else {
				return null;
			}
		}

		// Example: A at 300000 ms and B at 100000 ms give a delta of 200000, over two minutes, so
		// A wins without looking at accuracy.
		long timeDelta = locationA.getTime() - locationB.getTime();
		boolean isSignificantlyNewerA = timeDelta > TWO_MINUTES;
		boolean isSignificantlyNewerB = timeDelta < -TWO_MINUTES;
		boolean isNewerA = timeDelta > 0;
		boolean isNewerB = timeDelta < 0;

		if (isSignificantlyNewerA) {
			return locationA;
		} else if (isSignificantlyNewerB) {
			return locationB;
		}

		// The float accuracy difference is cast to int, so differences under one metre count as
		// equal. Example: A at 50 m and B at 300 m give -250, below -200, so A wins even if it is
		// older; A at 100 m and B at 150 m give -50, so A wins only if it is also newer.
		int accuracyDelta = (int) (locationA.getAccuracy() - locationB
				.getAccuracy());
		boolean isMoreAccurateA = accuracyDelta < 0;
		boolean isMoreAccurateB = accuracyDelta > 0;
		boolean isSignificantlyMoreAccurateA = accuracyDelta < -200;
		boolean isSignificantlyMoreAccurateB = accuracyDelta > 200;

		if (isSignificantlyMoreAccurateA) {
			return locationA;
		} else if (isSignificantlyMoreAccurateB) {
			return locationB;
		} else if (isMoreAccurateA && isNewerA) {
			return locationA;
		} else if (isMoreAccurateB && isNewerB) {
			return locationB;
		} else {
			// Ties and mixed cases keep A: the GPS fix, then the last known best, when called from
			// getCurrentLocation, or the existing best when called from a listener.
			return locationA;
		}
	}
}
