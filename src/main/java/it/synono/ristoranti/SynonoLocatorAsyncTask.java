/*
 * Runs the blocking location lookup off the UI thread with a five-second wait. It then stores the
 * result in the application before handing it to the attached activity, if there is one;
 * setActivity swaps or clears that activity as activities stop and restart.
 */
package it.synono.ristoranti;

import android.location.Location;
import android.os.AsyncTask;

public class SynonoLocatorAsyncTask extends AsyncTask<Void, Void, Location> {

	private GeoLocator locator;
	private SynonoContainerApplication app;
	private SynonoContainerActivity activity;

	public SynonoLocatorAsyncTask(GeoLocator locator,SynonoContainerApplication app,SynonoContainerActivity activity) {
		this.locator = locator;
		this.app = app;
		this.activity = activity;
	}

	public void setActivity(SynonoContainerActivity activity) {
		this.activity = activity;
	}

	protected Location doInBackground(Void... params) {
		return locator.getCurrentLocation(5);
	}

	protected void onPostExecute(Location result) {
		app.notifyEndAsyncLocator(result);
		if(activity!=null) {
			activity.loadWebview(result,null);
		}
	}
}
