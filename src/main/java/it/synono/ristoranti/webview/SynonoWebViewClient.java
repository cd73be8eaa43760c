/*
 * Reports page start and page finish to the container listener and decides where a followed link
 * opens. Addresses that begin with the base URL prefix load inside the web view, and all others go
 * to another app through a view intent started from the stored context.
 */
package it.synono.ristoranti.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.synono.ristoranti.ContainerListener;

public class SynonoWebViewClient extends WebViewClient {

	private Context context;
	private ContainerListener listener;
	private String baseUrlContext;

	public SynonoWebViewClient(Context context, ContainerListener listener,
			String baseUrlContext) {
		this.context = context;
		this.listener = listener;
		this.baseUrlContext = baseUrlContext;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		listener.pageStarted();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		listener.pageLoaded();
	}

	/**
	 * Pages of the web app stay in the web view, any other link opens in an outside app.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith(baseUrlContext)) {
			return false;
		}
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
