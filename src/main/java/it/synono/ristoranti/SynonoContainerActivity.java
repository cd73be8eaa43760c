/*
 * Hosts the web app in a WebView once a position is known, showing a splash dialog while locating
 * and a spinner dialog while a page loads. onCreate picks one of three paths from the
 * application's locator state: load at once with the stored position, reattach to a running
 * locator, or start a new one. The locator task later calls loadWebview, which appends the
 * position to the index URL. onStop detaches the activity, and onRestart reattaches it if no page
 * was loaded.
 */
package it.synono.ristoranti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import it.synono.ristoranti.webview.SynonoWebChromeClient;
import it.synono.ristoranti.webview.SynonoWebViewClient;

public class SynonoContainerActivity extends Activity implements
		ContainerListener {
	private WebView webview;
	private Dialog splashScreenDialog;
	private Dialog spinnerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SynonoContainerApplication app = ((SynonoContainerApplication) getApplication());
		setContentView(R.layout.webapp);

		// One locator runs per application: a recreated activity reuses the stored result or the
		// running task instead of starting another.
		if (app.isAlreadyLocated()) {
			loadWebview(app.getLocation(), savedInstanceState);
		} else if (app.isLocatorRunning()) {
			showSplashScreen();
			app.resumeAsyncLocator(this);
		} else {
			showSplashScreen();
			GeoLocator locator = new GeoLocator(
					(LocationManager) getSystemService(Context.LOCATION_SERVICE));
			app.startAsyncLocator(locator, this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SynonoContainerApplication app = ((SynonoContainerApplication) getApplication());
		removeSplashScreen();
		removeSpinner();
		// This stops the task from calling loadWebview on a stopped activity. The result is still
		// stored in the application, and onRestart attaches again.
		app.detachActivity();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Stopped while locating, this activity has no web view yet: the locator is resumed for it.
		if (webview == null) {
			showSplashScreen();
			((SynonoContainerApplication) getApplication()).resumeAsyncLocator(this);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webview != null) {
			webview.saveState(outState);
		}
	}

	/**
	 * Any previous splash dialog is dismissed first, so repeated calls leave one dialog showing.
	 * It cannot be cancelled, so it stays until loadWebview or onStop removes it.
	 */
	private void showSplashScreen() {
		if (splashScreenDialog != null) {
			removeSplashScreen();
		}

		Log.d("mobc3", "show splash screen");
		splashScreenDialog = new Dialog(SynonoContainerActivity.this,
				android.R.style.Theme);
		splashScreenDialog.setContentView(R.layout.splash);
		splashScreenDialog.setCancelable(false);
		splashScreenDialog.show();
	}

	private void removeSplashScreen() {
		Log.d("mobc3", "remove splash screen");
		if (splashScreenDialog != null) {
			splashScreenDialog.dismiss();
			splashScreenDialog = null;
		}
	}

	private void showSpinner() {
		if (spinnerDialog != null) {
			removeSpinner();
		}

		Log.d("mobc3", "show spinner");
		spinnerDialog = new Dialog(SynonoContainerActivity.this,
				R.style.SpinnerTheme);
		spinnerDialog.setContentView(R.layout.spinner);
		spinnerDialog.show();
	}

	private void removeSpinner() {
		Log.d("mobc3", "remove spinner");
		if (spinnerDialog != null) {
			spinnerDialog.dismiss();
			spinnerDialog = null;
		}
	}

	/**
	 * The locator task and the application call this with a null bundle; onCreate passes its saved
	 * state. Example: a URL such as "index.html" with a fix at 45.1, 9.2 becomes
	 * "index.html?lat=45.1&lng=9.2". A URL that already holds '?' gets "&lat=..." instead, and a
	 * null location loads the bare URL.
	 */
	void loadWebview(Location location,Bundle savedInstanceState) {

		removeSplashScreen();
		webview = findViewById(R.id.mobc3WebView);
		webview.getSettings().setJavaScriptEnabled(true);
		// Scroll bars overlay the content instead of taking space
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setWebChromeClient(new SynonoWebChromeClient(this, this));
		webview.setWebViewClient(new SynonoWebViewClient(this, this, getResources()
				.getString(R.string.base_url_context)));

		String indexUrl = getResources().getString(R.string.index_url);
		String url = indexUrl;
		if (location != null) {
			url += indexUrl.indexOf('?')==-1?"?":"&";
			url += "lat=" + location.getLatitude() + "&lng=" + location.getLongitude();
		}
		
		Log.d("mobc3Container", "opening URL: " + url);
		webview.loadUrl(url);

		if (savedInstanceState != null) {
			webview.restoreState(savedInstanceState);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the web view's history; the activity handles it only when there is no
		// page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (webview != null)
				&& (webview.canGoBack() == true)) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void close() {
	}

	@Override
	public void sendValue(String iframeId, String value) {

	}

	@Override
	public void setProgressValue(int progress) {

	}

	/**
	 * The web view clients receive this activity as their ContainerListener, so page start and
	 * finish show and hide the spinner.
	 */
	@Override
	public void pageLoaded() {
		removeSpinner();
	}

	@Override
	public void pageStarted() {
		showSpinner();
	}
}
