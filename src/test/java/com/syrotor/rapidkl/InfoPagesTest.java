/*
 * Checks the Tickets, Deals and Feedback tabs of the main screen, picked by tab index 2, 4 and 5
 * after each test launches the app through AppHost. Tickets: a fare button opens its fare table
 * and logs an analytics event. Deals: the page loads its resource URL, keeps Deals links in the
 * web view while handing other links to an outside app, survives its screen being destroyed early,
 * and loads once a refresh is tapped with the network back. Feedback: the version line, the mail
 * and call buttons, and the Terms of Use page with the title and back stack before and after it.
 */
package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The Tickets, Deals and Feedback tabs. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

	@Test
	public void ticketButtonOpensItsPageAndSendsItsEvent() {
		ActionBarTabsPager main = AppHost.launch();
		AppHost.selectTab(main, 2);

		assertEquals("Smart 7 and Smart 30 passes give unlimited rides for 7 or 30 days.",
				((TextView) main.findViewById(R.id.ticket_txt_token_desc)).getText().toString());
		// The Smart30 button opens a view intent on the Smart30 fare table document.
		AppHost.click(main.findViewById(R.id.btnTicketsFindOut_Smart30_Fares));

		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("02112015_faretable_smart30.pdf"));
		// analyticsHit, from RailStatusTest, checks that a hit with this event action was sent.
		assertTrue(RailStatusTest.analyticsHit("&ea=Find Out Tickets Smart30 Click"));
	}

	@Test
	public void dealsPageLoadsAndKeepsDealsLinksInside() {
		ActionBarTabsPager main = AppHost.launch();
		AppHost.selectTab(main, 4);
		WebView web = (WebView) main.findViewById(R.id.webPage);
		String deals = main.getString(R.string.url_sns);

		// The Deals page starts loading its URL from resources as soon as the tab is shown.
		assertEquals(deals, shadowOf(web).getLastLoadedUrl());
		AppHost.idle(5000);
		// After 5 s of clock the page's content container is visible.
		assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A Deals link is taken over by the client and starts no other activity, so it stays in
		// the web view.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:18089/sns/more-deals.aspx"));
		assertNull(shadowOf(main).getNextStartedActivity());

		// Other web links and tel links are handed to an outside app through a view intent; the
		// website link also logs an event.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.transit-operator.example/"));
		assertEquals("http://www.transit-operator.example/", shadowOf(main).getNextStartedActivity().getDataString());
		assertTrue(RailStatusTest.analyticsHit("&ea=SNS Deal Website Click"));
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
		assertEquals("tel:123", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void dealsLeftWithinItsFirstSecondsDoesNotFail() {
		AppHost.launch();
		// A second main screen is built so it can be taken through pause, stop and destroy while
		// the launched one stays as it is.
		ActivityController<ActionBarTabsPager> screen = Robolectric.buildActivity(ActionBarTabsPager.class).setup();
		AppHost.selectTab(screen.get(), 4);

		screen.pause().stop().destroy();
		// Running the clock 5 s past destroy makes any delayed work of the Deals page run against
		// a screen that is gone; the test passes if nothing throws.
		AppHost.idle(5000);
	}

	@Test
	public void dealsOfflineRefreshLoadsThePageOnceOnline() {
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// With no active network at launch, the Deals page shows its no-connection panel instead
		// of loading.
		network.setDefaultNetworkActive(false);
		ActionBarTabsPager main = AppHost.launch();
		AppHost.selectTab(main, 4);
		// The panel is looked up within the web view's grandparent, the part of the layout that
		// holds this page's panel.
		View panel = ((View) main.findViewById(R.id.webPage).getParent().getParent()).findViewById(R.id.no_connection);
		assertEquals(View.VISIBLE, panel.getVisibility());

		network.setDefaultNetworkActive(true);
		AppHost.click(panel.findViewById(R.id.btnRefreshConnection));
		// Once online, a refresh hides the panel, shows the container and loads the Deals URL.
		AppHost.idle(5000);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.container).getVisibility());
		assertEquals(main.getString(R.string.url_sns), shadowOf((WebView) main.findViewById(R.id.webPage)).getLastLoadedUrl());
	}

	@Test
	public void feedbackShowsTheVersionAndOpensMailCallAndTermsOfUse() {
		ActionBarTabsPager main = AppHost.launch();
		AppHost.selectTab(main, 5);

		assertEquals("RapidKL Travel Guide version 1.0 Release",
				((TextView) main.findViewById(R.id.txtAppMode)).getText().toString());

		AppHost.click(main.findViewById(R.id.btnSendUsFeedback));
		// Send us feedback starts a chooser that wraps a mail intent addressed to the feedback
		// address.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@transit-operator.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		AppHost.click(main.findViewById(R.id.btnHelpline));
		Intent call = shadowOf(main).getNextStartedActivity();
		// The helpline button uses a call intent on the helpline number.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0300000000", call.getDataString());

		AppHost.click(main.findViewById(R.id.btnTOU));
		// Terms of Use is pushed onto the Feedback tab's stack under the tag "Feedback_Terms of
		// Use" and sets its own title.
		View terms = AppHost.page(main, "Feedback_Terms of Use");
		assertTrue(((TextView) terms.findViewById(R.id.txtTOU)).getText().toString().startsWith("Terms of Use"));
		assertEquals("Terms of Use", main.getSupportActionBar().getTitle());

		// Back pops that page, the Feedback root page shows again and the title returns to the tab
		// name.
		AppHost.pressBack(main);
		assertNull(main.getSupportFragmentManager().findFragmentByTag("Feedback_Terms of Use"));
		assertTrue(main.findViewById(R.id.btnTOU).isShown());
		assertEquals("Feedback", main.getSupportActionBar().getTitle());
	}
}
