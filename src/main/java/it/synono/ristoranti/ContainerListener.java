package it.synono.ristoranti;

/**
 * 
 * Used by the webview to communicate.
 *
 */
public interface ContainerListener {
	
	
	
    /**
     * Paired with pageLoaded; the activity shows a spinner between the two calls.
     */
    public void pageStarted();

    public void pageLoaded();

    public void setProgressValue(int progress);

    public void sendValue(String iframeId, String value);

    public void close();
}
