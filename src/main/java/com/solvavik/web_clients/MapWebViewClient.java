/*
 * Shows a long loading toast when each page starts and cancels it when loading finishes; the toast
 * field carries it between the two callbacks.
 */
package com.solvavik.web_clients;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MapWebViewClient extends WebViewClient {

	private Toast toast = null;
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	
		CharSequence text = "Please wait. Loading!";
		toast = Toast.makeText(view.getContext(), text, Toast.LENGTH_LONG);
		toast.show();
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		// Only the latest toast is cancelled, since each onPageStarted replaces the field.
		toast.cancel();
	}
}
