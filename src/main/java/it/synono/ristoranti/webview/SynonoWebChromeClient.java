/*
 * Passes each page-loading progress value that the web view reports, from 0 to 100, on to the
 * container listener after the default handling has run.
 */
package it.synono.ristoranti.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import it.synono.ristoranti.ContainerListener;

public class SynonoWebChromeClient extends WebChromeClient {

	private ContainerListener listener;

	public SynonoWebChromeClient(Context context, ContainerListener listener) {
		this.listener = listener;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		listener.setProgressValue(newProgress);
	}
}
