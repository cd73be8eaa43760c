/*
 * Starts the container activity under Robolectric, optionally with a GPS fix built from the lat
 * and lng system properties. It then waits until the application reports that it has located and
 * prints the URL the web view loaded.
 */
package it.synono.ristoranti;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the app as the phone would. Not a test, it runs alone with
 * mvn -q test -Dtest=RistorantiLauncher [-Dlat=45.4642 -Dlng=9.19]
 */
@RunWith(RobolectricTestRunner.class)
public class RistorantiLauncher {

	@Test
	public void launch() throws InterruptedException {
		// Sends Android log output to the console so the container's log lines show while it runs.
		ShadowLog.stream = System.out;
		String lat = System.getProperty("lat");
		String lng = System.getProperty("lng");
		if (lat != null && lng != null) {
			Location fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(Double.parseDouble(lat));
			fix.setLongitude(Double.parseDouble(lng));
			fix.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		}
		SynonoContainerActivity activity = Robolectric
				.buildActivity(SynonoContainerActivity.class).setup().get();
		SynonoContainerApplication app = (SynonoContainerApplication) activity.getApplication();
		// Idling the main looper every 10 ms delivers the locator's result. The loop ends only
		// when the application reports that it has located.
		while (!app.isAlreadyLocated()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		WebView webview = activity.findViewById(R.id.mobc3WebView);
		System.out.println("Opened " + shadowOf(webview).getLastLoadedUrl());
	}
}
