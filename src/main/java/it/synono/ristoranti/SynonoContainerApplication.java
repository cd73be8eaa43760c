package it.synono.ristoranti;

import android.app.Application;
import android.location.Location;

/**
 * Keeps the locator state and its result across activity instances, so a restarted or recreated
 * activity can reattach to the running task or reuse the position.
 */
public class SynonoContainerApplication extends Application {
	private boolean locatorRunning = false;
	private boolean alreadyLocated = false;
	private SynonoLocatorAsyncTask locatorTask;
	private Location location;

	public boolean isLocatorRunning() {
		return locatorRunning;
	}

	public boolean isAlreadyLocated() {
		return alreadyLocated;
	}

	public void startAsyncLocator(GeoLocator locator,
			SynonoContainerActivity synonoContainerActivity) {
		locatorTask = new SynonoLocatorAsyncTask(locator,this,synonoContainerActivity);
		locatorRunning = true;
		locatorTask.execute();
	}

	/**
	 * Throws if no locator was ever started. Otherwise it hands the activity to the running task,
	 * or, once the task has finished, loads the web view at once with the stored location, which
	 * may be null.
	 */
	public synchronized void resumeAsyncLocator(
			SynonoContainerActivity synonoContainerActivity) {

		if (!locatorRunning && !alreadyLocated) {
			throw new IllegalStateException(
					"async locator has not been started, can't resume it");
		}

		if (locatorRunning) {
			locatorTask.setActivity(synonoContainerActivity);
		} else {
			synonoContainerActivity.loadWebview(location,null);
		}
	}

	public synchronized void detachActivity() {
		if(locatorTask!=null) {
			locatorTask.setActivity(null);
		}
	}

	/**
	 * Called by the task when it finishes; clearing the task makes detachActivity do nothing
	 * afterwards.
	 */
	public synchronized void notifyEndAsyncLocator(Location location) {
		this.locatorTask = null;
		this.location = location;
		this.locatorRunning = false;
		this.alreadyLocated = true;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
}
