/*
 * Shows a city map web page in one WebView and opens other links in a second WebView held in a
 * ViewFlipper, handing mailto: and tel: links to other apps. onCreate sets up the map view,
 * registers the script bridge and stores the static instance. onStart checks connectivity, then
 * wires the second view and its buttons once and loads the map. The map view's URL filter flips to
 * the second view and sets isExtWebViewOpened, which Back and the close button clear by flipping
 * back. viewCount, set by the page through report or by the first Back press, decides whether Back
 * exits.
 */
package com.solvavik.dubai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.solvavik.js_interface.MapViewJavaScriptInterface;
import com.solvavik.web_chrome_clients.MapWebChromeClient;
import com.solvavik.web_clients.MapWebViewClient;

public class DubaiActivity extends Activity implements View.OnClickListener {

	private WebView mapWebView;
	private WebView exWebView;
	private ViewFlipper flippView;
	private Button extCloseButton, extBackButton, extForwardButton;

	/**
	 * Guards the one-time setup in onStart; it stays false after the offline dialog, so a later
	 * start tries setup again.
	 */
	public boolean isStarted = false;
	/**
	 * True while the second view is showing, so onBackPressed closes it instead of counting or
	 * exiting.
	 */
	public boolean isExtWebViewOpened = false;

	/**
	 * Zero means the next Back only shows a hint and sets this to 1; any other value lets Back
	 * exit. The page can overwrite it through report.
	 */
	public int viewCount = 0;

	/**
	 * Set in onCreate and read by MapViewJavaScriptInterface.report, which holds no other
	 * reference to the activity.
	 */
	private static DubaiActivity instance = null;

	public static DubaiActivity get() {
		return instance;
	}

	/** Called when the activity is first created. */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		instance = this;

		setContentView(R.layout.view);

		//
		// Map view
		mapWebView = (WebView) findViewById(R.id.map_view);
		mapWebView.setHorizontalScrollBarEnabled(false);
		mapWebView.setVerticalScrollBarEnabled(false);

		mapWebView.setWebChromeClient(new MapWebChromeClient());

		// Page script can call this object's annotated methods under the name AndroidFunction.
		mapWebView.addJavascriptInterface(new MapViewJavaScriptInterface(this), "AndroidFunction");

		mapWebView.setWebViewClient(new MapWebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true cancels the map view's own load; false lets the map view load the
				// URL itself.
				boolean returnValue = true;

				if (url.startsWith("mailto:") || url.startsWith("tel:")) {

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

				} else {

					String mapName = getResources().getString(R.string.map_name);

					if (url.startsWith("http://" + mapName) == false && url.startsWith("http://192.168.10.44") == false) {

						flippView.showNext();
						exWebView.loadUrl(url);

						isExtWebViewOpened = true;

					} else {
						returnValue = false;
					}
				}

				return returnValue;
			}
		});

		WebSettings settings = mapWebView.getSettings();
		settings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
	}

	public boolean isOnline() {
		boolean returnValue = false;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			// With no active network getActiveNetworkInfo returns null, so this call throws and
			// the catch reports offline.
			returnValue = activeNetworkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			returnValue = false;
		}
		return returnValue;
	}

	public void report(String key, String value) {

		if (key.equals("view_count")) {
			// A value that is not a decimal integer throws NumberFormatException back to the
			// caller.
			viewCount = Integer.parseInt(value);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// When offline, the dialog's Ok finishes the activity, and the early return leaves
		// isStarted false so the map is never loaded.
		if (isOnline() == false) {

			AlertDialog.Builder alert = new AlertDialog.Builder(this);

			alert.setTitle("Error");
			alert.setMessage("Internet connection required!");

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}

			});

			alert.show();

			return;
		}

		// onStart runs again each time the activity comes back to the foreground, for example
		// after a mailto: or tel: activity, so this guard stops the map from reloading and the
		// listeners from being set again.
		if (isStarted == false) {

			isStarted = true;

			//
			// Extended view
			flippView = (ViewFlipper) findViewById(R.id.flipp_view);

			exWebView = (WebView) findViewById(R.id.ext_page_view);

			WebSettings settings = exWebView.getSettings();
			settings.setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
			settings.setSavePassword(false);
			settings.setSaveFormData(false);
			settings.setBuiltInZoomControls(true);
			settings.setJavaScriptEnabled(true);
			settings.setSupportZoom(true);
			settings.setLoadWithOverviewMode(true);
			settings.setUseWideViewPort(true);

			exWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.startsWith("mailto:") || url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					} else {
						// Returning false keeps every other link, on any host, inside the second
						// view.
						return false;
					}
				}
			});

			extCloseButton = (Button) findViewById(R.id.ext_page_close);
			extCloseButton.setOnClickListener(this);

			extBackButton = (Button) findViewById(R.id.ext_page_back);
			extBackButton.setOnClickListener(this);

			extForwardButton = (Button) findViewById(R.id.ext_page_forward);
			extForwardButton.setOnClickListener(this);

			//load map
			String mapName = getResources().getString(R.string.map_name);
			// The map loads last, after the second view and buttons exist, because link clicks in
			// the map need flippView and exWebView.
			mapWebView.loadUrl("http://" + mapName + ".citymaps.example/n/?mobile=true&cfg=citymaps");
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onBackPressed() {

		if (isExtWebViewOpened) {
			closeExtWebView();
		} else if (viewCount == 0) {

			// Example: with viewCount 0, the first Back shows the hint and makes it 1; the second
			// Back reaches super and exits.
			viewCount++;

			CharSequence text = "Press back again to exit";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		} else {
			super.onBackPressed();
		}
	}

	private void closeExtWebView() {
		flippView.showPrevious();

		if (exWebView != null) {
			exWebView.stopLoading();
			// Replacing the page and clearing history means the next opened link starts with no
			// Back history left from this one.
			exWebView.loadUrl("");
			exWebView.clearHistory();
		}

		isExtWebViewOpened = false;
	}

	@Override
	public void onClick(View v) {

		if (v == extCloseButton) {
			closeExtWebView();

		} else if (v == extBackButton) {
			exWebView.goBack();

		} else if (v == extForwardButton) {
			exWebView.goForward();
		}
	}
}
