/*
 * Opens the station pages that the route map's popup leads to, namely rail frequency, operating
 * hours and station shops, and checks their contents. Each test launches, selects the Routes tab,
 * picks a popup item for a station spot and looks the page up by its fragment tag; open keeps the
 * launched screen in a field so later steps can press back or read the shops list. The shops list
 * is loaded from the backend page by page as the user scrolls, and the tests check that paging and
 * the recovery when the backend is stopped and set up again.
 */
package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pages the map's popup opens for a station. */
@RunWith(RobolectricTestRunner.class)
public class StationPagesTest {

	private ActionBarTabsPager main;

	private View open(int[] station, String item, String tag) {
		main = AppHost.launch();
		AppHost.selectTab(main, 1);
		AppHost.chooseOnMap(main, station[0], station[1], item);
		return AppHost.page(main, tag);
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** The label of a tab; its tag is its index. */
	private static String tabLabel(TabHost tabs, String tag) {
		// The indicator is reached through two shadows: one on the TabHost to find the spec by
		// tag, one on the spec to get its indicator view.
		return text(shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView(), R.id.tabsInnerText);
	}

	@After
	public void serverBack() {
		AppHost.setUpPhone();
	}

	@Test
	public void railFrequencyOfAKelanaJayaStation() {
		View page = open(RouteMapTest.KLCC, "Rail Frequency", "Routes_Frequency");

		assertEquals("Kelana Jaya Line", text(page, R.id.txtHeadingTitle));
		TabHost tabs = (TabHost) page.findViewById(android.R.id.tabhost);
		// No tab tagged "2" means the page built only two day tabs for this line.
		assertNull(shadowOf(tabs).getSpecByTag("2"));
		assertEquals("MON - FRI", tabLabel(tabs, "0"));
		ListView times = (ListView) page.findViewById(R.id.lvFreq);
		assertEquals(5, times.getAdapter().getCount());
		// Row 1 is built straight from the adapter rather than from the list's children, so its
		// texts can be read whatever is on screen.
		View row = times.getAdapter().getView(1, null, times);
		assertEquals("7:00 AM - 9:30 AM", text(row, R.id.txtTime));
		assertEquals("3 min", text(row, R.id.txtFreq));

		tabs.setCurrentTab(1);
		// The second day tab shows its own schedule, three periods, in the same list.
		assertEquals(3, times.getAdapter().getCount());

		// Back on the map, dragging no longer turns the page.
		AppHost.pressBack(main);
		assertEquals(1, main.getDisableSwipeArea("1").size());
	}

	@Test
	public void railFrequencyComesBackAfterTheScreenIsRecreated() {
		open(RouteMapTest.KLCC, "Rail Frequency", "Routes_Frequency");
		// As on a turn of the phone: the state is saved, the screen made again from it.
		Bundle state = new Bundle();
		// The first screen is taken down with its state saved into the Bundle; the new one is set
		// up from it, so the frequency page must rebuild its heading and list from that state.
		AppHost.mainScreen.pause().saveInstanceState(state).stop().destroy();
		ActionBarTabsPager again = Robolectric.buildActivity(ActionBarTabsPager.class).setup(state).get();
		AppHost.idle(100);

		// The fragment is found in the new screen under the same tag it had before.
		View page = again.getSupportFragmentManager().findFragmentByTag("Routes_Frequency").getView();
		assertEquals("Kelana Jaya Line", text(page, R.id.txtHeadingTitle));
		assertEquals(5, ((ListView) page.findViewById(R.id.lvFreq)).getAdapter().getCount());
	}

	@Test
	public void railFrequencyOfASentulBranchStation() {
		View page = open(RouteMapTest.SULTAN_ISMAIL, "Rail Frequency", "Routes_Frequency");

		// A station on the Sentul branch gets a section heading rather than a line name.
		assertEquals("Chan Sow Lin to Sentul Timur", text(page, R.id.txtHeadingTitle));
		assertEquals("SAT - SUN", tabLabel((TabHost) page.findViewById(android.R.id.tabhost), "1"));
		assertEquals(5, ((ListView) page.findViewById(R.id.lvFreq)).getAdapter().getCount());
	}

	@Test
	public void operatingHoursShowOneRowPerDestination() {
		View page = open(RouteMapTest.KLCC, "Operating Hours", "Routes_Operating Hours");

		ListView rows = (ListView) page.findViewById(R.id.lvOpHours);
		// One row per destination, two for KLCC.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("KLCC", text(row, R.id.stationName));
		assertEquals("to Gombak", text(row, R.id.stationDestination));
		assertEquals("Monday - Friday", text(row, R.id.dayTitle));
		assertEquals("6:00 AM", text(row, R.id.txtOpenTime));
		assertEquals("11:45 PM", text(row, R.id.txtCloseTime));
		// The weekend group is shown for this row, and its close time here equals the weekday one.
		assertEquals(View.VISIBLE, row.findViewById(R.id.dayGroupWeekend).getVisibility());
		assertEquals("11:45 PM", text(row, R.id.txtWeekendCloseTime));
	}

	@Test
	public void stationShopsPageOnAndOpenADetail() {
		View page = open(RouteMapTest.KLCC, "Station Shops", "Routes_KLCC");
		final ListView shops = (ListView) page.findViewById(R.id.list_merchant);
		// The first page of shops comes from the backend; the wait ends once at least four rows
		// are in.
		AppHost.waitFor(() -> shops.getAdapter() != null && shops.getAdapter().getCount() >= 4);
		assertEquals("Kopi Corner", ((java.util.Map<?, ?>) shops.getItemAtPosition(0)).get("MerchantName"));

		// Scrolled to the end, the next page is loaded.
		ListViewScroll.toEnd(shops);
		AppHost.waitFor(() -> shops.getAdapter().getCount() > 7);
		assertEquals(8, shops().size());

		View first = shops.getAdapter().getView(0, null, shops);
		// Tapping the first shop opens its detail page, tagged by the shop's name.
		shops.performItemClick(first, 0, 0);
		AppHost.idle(100);
		final View detail = AppHost.page(main, "Routes_Kopi Corner");
		AppHost.waitFor(() -> detail.findViewById(R.id.merchant_detail_view).getVisibility() == View.VISIBLE);
		assertEquals("Lot C1, Concourse, KLCC Station, Jalan Ampang, 50000, Kuala Lumpur, Wilayah Persekutuan",
				text(detail, R.id.address));
		assertEquals("03-20000001", text(detail, R.id.contact));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.promoBanner).getVisibility());

		AppHost.click(detail.findViewById(R.id.promo));
		// The promo tap starts an activity whose data is the promo address, read from the shadow's
		// record of started activities.
		Intent promo = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.kopi-corner.example/promo", promo.getDataString());
	}

	@Test
	public void stationShopsWithTheServerDownShowTheNoConnectionPanel() {
		main = AppHost.launch();
		AppHost.selectTab(main, 1);
		// The backend is stopped before the shops item is picked, so the very first request fails.
		Backend.stop();
		AppHost.chooseOnMap(main, RouteMapTest.KLCC[0], RouteMapTest.KLCC[1], "Station Shops");

		final View page = AppHost.page(main, "Routes_KLCC");
		AppHost.waitFor(() -> page.findViewById(R.id.no_connection).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, page.findViewById(R.id.no_connection).getVisibility());

		// The refresh button tries again once the server is back.
		AppHost.setUpPhone();
		// With the backend set up again, the refresh button repeats the request and the merchant
		// view takes the panel's place.
		AppHost.click(page.findViewById(R.id.btnRefreshConnection));
		AppHost.waitFor(() -> page.findViewById(R.id.merchant_view).getVisibility() == View.VISIBLE);
		final ListView list = (ListView) page.findViewById(R.id.list_merchant);
		assertTrue(list.getAdapter().getCount() > 0);

		// A later page that fails is asked for again; the pages after it add on.
		Backend.stop();
		// The failing next-page request brings up the network error dialog.
		ListViewScroll.toEnd(list);
		AppHost.waitFor(() -> "Network Connection Error".equals(AppHost.latestDialogTitle()));
		AppHost.setUpPhone();
		// After recovery each scroll to the end must add rows: the failed page is asked for again,
		// making 8, and the next one makes 9.
		ListViewScroll.toEndUntil(list, shops(), 8);
		ListViewScroll.toEndUntil(list, shops(), 9);
		assertEquals(9, shops().size());
		// A single footer must remain after the failed and repeated loads.
		assertEquals(1, list.getFooterViewsCount());
	}

	private java.util.List<?> shops() {
		// merchant_info is the fragment's own row list, counted directly rather than through the
		// adapter.
		return ((FragmentStationMerchantList) main.getSupportFragmentManager().findFragmentByTag("Routes_KLCC")).merchant_info;
	}
}
