/*
 * Robolectric tests run DubaiActivity through its real lifecycle and read the results through
 * shadows: the URL each WebView last loaded, the ViewFlipper child on screen, started intents,
 * toasts, dialogs and log lines. Before each test, launch() sets up a fresh activity. The helpers
 * call the installed WebViewClient, WebChromeClient and JavaScript bridge directly, so link
 * routing and page callbacks run without a network. Tests that rebuild the activity reassign the
 * activity field so the helpers inspect the new instance.
 */
package com.solvavik.dubai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DubaiActivityTest {

	/**
	 * Tests compare this exact string with the map view's last loaded URL, so the query part must
	 * match too.
	 */
	private static final String MAP_URL = "http://dubai.citymaps.example/n/?mobile=true&cfg=citymaps";

	private ActivityController<DubaiActivity> controller;
	private DubaiActivity activity;

	@Before
	public void launch() {
		// setup() runs create, start and resume, so the views, clients and first load exist before
		// any test body runs.
		controller = Robolectric.buildActivity(DubaiActivity.class).setup();
		activity = controller.get();
	}

	private WebView web(int id) {
		return (WebView) activity.findViewById(id);
	}

	private int shownPage() {
		return ((ViewFlipper) activity.findViewById(R.id.flipp_view)).getDisplayedChild();
	}

	/**
	 * Returns the client's decision: false means the WebView loads the URL itself, and true means
	 * the activity handled it, by starting an intent or by showing the external page.
	 */
	private boolean follow(int id, String url) {
		return shadowOf(web(id)).getWebViewClient().shouldOverrideUrlLoading(web(id), url);
	}

	/**
	 * Resolves the method on the object registered as "AndroidFunction" by taking args.length
	 * String parameters, so ("report", "zoom", "3") finds report(String, String). The annotation
	 * check matters because page scripts can only reach methods marked with JavascriptInterface.
	 */
	private void callFromPage(String method, String... args) throws Exception {
		Object bridge = shadowOf(web(R.id.map_view)).getJavascriptInterface("AndroidFunction");
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		java.lang.reflect.Method called = bridge.getClass().getMethod(method, types);
		assertTrue(method + " is not marked for the page", called.isAnnotationPresent(JavascriptInterface.class));
		called.invoke(bridge, (Object[]) args);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so repeated calls check started
	 * intents in order.
	 */
	private void assertPhoneGets(String url) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse(url), intent.getData());
	}

	@Test
	public void launchLoadsAndShowsTheMap() {
		assertEquals(MAP_URL, shadowOf(web(R.id.map_view)).getLastLoadedUrl());
		assertEquals(0, shownPage());

		// A second instance, built after the first is destroyed, must load the map again and still
		// switch the flipper when an outside link is followed.
		controller.pause().stop().destroy();
		activity = Robolectric.buildActivity(DubaiActivity.class).setup().get();
		assertEquals(MAP_URL, shadowOf(web(R.id.map_view)).getLastLoadedUrl());
		assertTrue(follow(R.id.map_view, "http://example.com/"));
		assertEquals(1, shownPage());
	}

	@Test
	public void offlineShowsErrorLoadsNoMapAndOkFinishes() {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The activity rebuilt below sees no active network, so it must skip the map load.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(DubaiActivity.class).setup().get();

		assertNull(shadowOf(web(R.id.map_view)).getLastLoadedUrl());
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Internet connection required!", shadowOf(dialog).getMessage());
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog button's handler acts through the main looper, so it is drained before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mapLinksStayGoToThePhoneOrOpenOutside() {
		// A link on the map's own host stays inside the map view.
		assertFalse(follow(R.id.map_view, "http://dubai.citymaps.example/n/?place=1"));
		assertEquals(0, shownPage());

		assertTrue(follow(R.id.map_view, "mailto:info@example.com"));
		assertPhoneGets("mailto:info@example.com");
		assertTrue(follow(R.id.map_view, "tel:+971400000"));
		assertPhoneGets("tel:+971400000");
		assertEquals(0, shownPage());

		assertTrue(follow(R.id.map_view, "http://example.com/"));
		assertEquals(1, shownPage());
		assertEquals("http://example.com/", shadowOf(web(R.id.ext_page_view)).getLastLoadedUrl());
	}

	@Test
	public void externalViewStepsHistoryClosesAndSendsMailAndCallsToThePhone() {
		follow(R.id.map_view, "http://example.com/");
		WebView external = web(R.id.ext_page_view);

		assertFalse(follow(R.id.ext_page_view, "http://example.com/next"));
		// Following a link does not fill the shadow's history, so entries are pushed here to give
		// back and forward something to step through.
		shadowOf(external).pushEntryToHistory("http://example.com/");
		shadowOf(external).pushEntryToHistory("http://example.com/next");
		assertTrue(follow(R.id.ext_page_view, "tel:+971400000"));
		assertPhoneGets("tel:+971400000");

		activity.findViewById(R.id.ext_page_back).performClick();
		assertEquals("http://example.com/", external.getOriginalUrl());
		activity.findViewById(R.id.ext_page_forward).performClick();
		assertEquals("http://example.com/next", external.getOriginalUrl());

		activity.findViewById(R.id.ext_page_close).performClick();
		assertEquals(0, shownPage());
		// Closing loads an empty URL and clears history, so a later outside link starts from a
		// blank page.
		assertEquals("", shadowOf(external).getLastLoadedUrl());
		assertFalse(external.canGoBack());
		assertFalse(activity.isExtWebViewOpened);
	}

	@Test
	public void backKeyClosesExternalPageThenWarnsThenExits() {
		follow(R.id.map_view, "http://example.com/");
		// The first back press only closes the external page and shows no toast. The second press
		// warns, and the third exits.
		activity.onBackPressed();
		assertEquals(0, shownPage());
		assertNull(ShadowToast.getLatestToast());

		activity.onBackPressed();
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageAlertsAreLoggedAndConfirmedWithoutDialog() {
		boolean[] confirmed = new boolean[1];
		// The callback records what the client passes to confirm or cancel.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// Returning true means the client dealt with the alert itself, so no dialog appears and
		// the text goes to the "CityMap" log tag.
		assertTrue(shadowOf(web(R.id.map_view)).getWebChromeClient().onJsAlert(web(R.id.map_view), MAP_URL, "Hi", result));
		assertTrue(confirmed[0]);
		assertEquals("Hi", ShadowLog.getLogsForTag("CityMap").get(0).msg);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pageStartShowsLoadingToastAndFinishCancelsIt() {
		shadowOf(web(R.id.map_view)).getWebViewClient().onPageStarted(web(R.id.map_view), MAP_URL, null);
		assertEquals("Please wait. Loading!", ShadowToast.getTextOfLatestToast());
		shadowOf(web(R.id.map_view)).getWebViewClient().onPageFinished(web(R.id.map_view), MAP_URL);
		// The toast that onPageStarted showed is the one that is cancelled.
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
	}

	@Test
	public void rotationKeepsActivityMapAndExternalPage() {
		follow(R.id.map_view, "http://example.com/");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric recreates an activity unless it handles the change itself, so assertSame
		// proves there was no recreation and both pages keep their URLs.
		controller.configurationChange(landscape);

		assertSame(activity, controller.get());
		assertEquals(MAP_URL, shadowOf(web(R.id.map_view)).getLastLoadedUrl());
		assertEquals(1, shownPage());
		assertEquals("http://example.com/", shadowOf(web(R.id.ext_page_view)).getLastLoadedUrl());
	}

	@Test
	public void pageCallsTheMarkedBridge() throws Exception {
		callFromPage("showToast", "Welcome");
		assertEquals("Welcome", ShadowToast.getTextOfLatestToast());

		// A "zoom" report leaves viewCount at 0. After a "view_count" report, a single back press
		// finishes the activity with no warning step.
		callFromPage("report", "zoom", "3");
		assertEquals(0, activity.viewCount);
		callFromPage("report", "view_count", "3");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
