package it.synono.ristoranti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SynonoContainerActivityTest {

	private static final String INDEX_URL = "http://localhost:8080/ristoranti/index.html";

	private SynonoContainerApplication app = (SynonoContainerApplication) RuntimeEnvironment
			.getApplication();
	private LocationManager locationManager = (LocationManager) app
			.getSystemService(Context.LOCATION_SERVICE);

	private Location fix(String provider, double lat, double lng) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private ActivityController<SynonoContainerActivity> start() {
		return Robolectric.buildActivity(SynonoContainerActivity.class).setup();
	}

	private void awaitLocation() throws InterruptedException {
		while (!app.isAlreadyLocated()) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private String openedUrl(SynonoContainerActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.mobc3WebView)).getLastLoadedUrl();
	}

	@Test
	public void startShowsSplashWhileLocatingThenOpensIndexWithFix() throws Exception {
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 45.5, 9.25));
		SynonoContainerActivity activity = start().get();
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertNotNull(splash.findViewById(R.id.splashscreenImage));
		awaitLocation();
		assertFalse(splash.isShowing());
		assertEquals(INDEX_URL + "?lat=45.5&lng=9.25", openedUrl(activity));
	}
}
