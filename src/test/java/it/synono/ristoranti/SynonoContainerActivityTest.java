/*
 * Drives SynonoContainerActivity through Robolectric to check the startup flow and its web view. A
 * splash dialog shows while the application locates, then index.html opens with the fix's lat and
 * lng. Each page gets one loading spinner, links outside the base URL go to other apps, and the
 * back key walks web history before finishing. A recreated or stopped activity reuses or resumes
 * the application-wide locator. Every test shares the application object and the location manager,
 * and awaitLocation idles the main looper until the application reports a location.
 */
package it.synono.ristoranti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;

@RunWith(RobolectricTestRunner.class)
public class SynonoContainerActivityTest {

	private static final String BASE_URL = "http://localhost:8080/ristoranti/";
	private static final String INDEX_URL = BASE_URL + "index.html";
	/**
	 * This is the address the activity is expected to open for a fix at 45.5, 9.25: the index page
	 * with lat and lng query parameters.
	 */
	private static final String LOCATED_URL = INDEX_URL + "?lat=45.5&lng=9.25";

	private SynonoContainerApplication app = (SynonoContainerApplication) RuntimeEnvironment
			.getApplication();
	private LocationManager locationManager = (LocationManager) app
			.getSystemService(Context.LOCATION_SERVICE);

	/** A fix at LOCATED_URL's place. */
	private Location fix(String provider) {
		Location location = new Location(provider);
		location.setLatitude(45.5);
		location.setLongitude(9.25);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private ActivityController<SynonoContainerActivity> start() {
		return Robolectric.buildActivity(SynonoContainerActivity.class).setup();
	}

	/** Fails when the locator waits out its 5 s instead of being released. */
	private void awaitLocation() throws InterruptedException {
		// Three seconds is below the locator's five-second wait, so a test passes only when a fix
		// or a disabled provider ends the wait early.
		long deadline = System.currentTimeMillis() + 3000;
		while (!app.isAlreadyLocated()) {
			assertTrue("the locator still waits", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private SynonoContainerActivity located() throws InterruptedException {
		SynonoContainerActivity activity = start().get();
		awaitLocation();
		return activity;
	}

	private WebView webview(SynonoContainerActivity activity) {
		return activity.findViewById(R.id.mobc3WebView);
	}

	/** Robolectric's web view keeps no history of its own: this gives it two pages. */
	private void visitMenu(SynonoContainerActivity activity) {
		// With two entries, the first back press goes back in the web view, as
		// backStepsThroughWebHistoryThenLeaves asserts.
		shadowOf(webview(activity)).pushEntryToHistory(LOCATED_URL);
		shadowOf(webview(activity)).pushEntryToHistory(BASE_URL + "menu.html");
	}

	private void pressBack(SynonoContainerActivity activity) {
		// Both the down and the up event are sent, so the activity sees a complete key press
		// whichever event it handles.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private String openedUrl(SynonoContainerActivity activity) {
		return shadowOf(webview(activity)).getLastLoadedUrl();
	}

	@Test
	public void startShowsSplashWhileLocatingThenOpensIndexWithFix() throws Exception {
		// Simulating the GPS fix before start gives the locator a last known location to use at
		// once.
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER));
		SynonoContainerActivity activity = start().get();
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertNotNull(splash.findViewById(R.id.splashscreenImage));
		awaitLocation();
		assertFalse(splash.isShowing());
		assertEquals(LOCATED_URL, openedUrl(activity));
	}

	@Test
	public void pageStartShowsOneSpinnerAndPageFinishRemovesIt() throws Exception {
		WebView webview = webview(located());
		WebViewClient client = shadowOf(webview).getWebViewClient();
		// Two starts without a finish must still leave only one spinner showing, as the count that
		// follows checks.
		client.onPageStarted(webview, INDEX_URL, null);
		client.onPageStarted(webview, INDEX_URL, null);
		Dialog spinner = ShadowDialog.getLatestDialog();
		assertNotNull(spinner.findViewById(R.id.spinnerProgressBar));
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
		client.onPageFinished(webview, INDEX_URL);
		assertFalse(spinner.isShowing());
	}

	@Test
	public void linksUnderBaseUrlContextStayAndOthersOpenOutside() throws Exception {
		SynonoContainerActivity activity = located();
		WebViewClient client = shadowOf(webview(activity)).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(webview(activity), BASE_URL + "menu.html"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(client.shouldOverrideUrlLoading(webview(activity), "https://example.org/map"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.org/map", intent.getDataString());
	}

	@Test
	public void backStepsThroughWebHistoryThenLeaves() throws Exception {
		SynonoContainerActivity activity = located();
		visitMenu(activity);
		pressBack(activity);
		assertEquals(1, shadowOf(webview(activity)).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// Only this second press, after the web view has gone back once, finishes the activity.
		pressBack(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void recreationAfterLocatingLoadsKeptLocationWithSavedState() throws Exception {
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER));
		ActivityController<SynonoContainerActivity> controller = start();
		awaitLocation();
		visitMenu(controller.get());
		// Records the dialog count before recreation. An equal count afterwards means neither the
		// splash nor a spinner was shown again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		SynonoContainerActivity recreated = controller.recreate().get();
		// The second "opening URL" line comes from the recreated activity and names the kept
		// located URL. The restored state still leaves the web view on menu.html.
		List<LogItem> opened = ShadowLog.getLogsForTag("mobc3Container");
		assertEquals(2, opened.size());
		assertEquals("opening URL: " + LOCATED_URL, opened.get(1).msg);
		assertEquals(BASE_URL + "menu.html", openedUrl(recreated));
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		// Recreation must not start a new locator.
		assertFalse(app.isLocatorRunning());
	}

	@Test
	public void recreationWhileLocatingHandsTheLocatorOn() throws Exception {
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// Only the network provider is enabled and no fix exists yet, so the locator is still
		// waiting during recreation. The fix simulated afterwards must reach the new activity,
		// which then opens the located URL.
		SynonoContainerActivity recreated = start().recreate().get();
		shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
		awaitLocation();
		assertEquals(LOCATED_URL, openedUrl(recreated));
	}

	@Test(expected = IllegalStateException.class)
	public void resumingALocatorNeverStartedIsRefused() {
		// With no locator started in this application, resumeAsyncLocator(null) throws
		// IllegalStateException.
		app.resumeAsyncLocator(null);
	}

	@Test
	public void stopDismissesSplashAndLocatorLetsGoOfTheStoppedActivity() throws Exception {
		shadowOf(locationManager).simulateLocation(fix(LocationManager.GPS_PROVIDER));
		// The GPS fix is known, but the enabled network provider keeps the locator waiting, so the
		// stop happens in the middle of locating.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<SynonoContainerActivity> controller = start();
		Dialog splash = ShadowDialog.getLatestDialog();
		controller.pause().stop();
		assertFalse(splash.isShowing());
		// A disabled provider releases the locator's wait.
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		awaitLocation();
		// The result lands in the application while the stopped activity stays without a loaded
		// URL.
		assertNull(openedUrl(controller.get()));
		assertEquals(45.5, app.getLocation().getLatitude(), 0);
		// Back on the screen, the kept result opens the web app.
		controller.restart();
		assertEquals(LOCATED_URL, openedUrl(controller.get()));
	}
}
