/*
 * Tests the Routes tab: tapping station spots on the map, the popup those taps open, choosing the
 * From and To ends, searching the station list, and the journey planner's result rows. Map
 * positions are given in map pixels and handed to AppHost, which taps them and picks popup items.
 * Results are compared as one string per row built by cell, so a change in cell type, line code,
 * station name, description or price shows in the assertion. After each test the backend is set up
 * again, since some tests stop it.
 */
package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.syrotor.rapidkl.database.DatabaseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The route map, its popup, station search and the journey planner. */
@RunWith(RobolectricTestRunner.class)
public class RouteMapTest {

	// Centres of station spots on the map, in map pixels
	static final int[] KLCC = { 1635, 1063 }, TITIWANGSA = { 1338, 1057 }, SULTAN_ISMAIL = { 1337, 1271 };

	/**
	 * Each test starts from a fresh launch with the Routes tab selected, so the map page can be
	 * looked up under the Routes_Routes tag.
	 */
	private ActionBarTabsPager openMap() {
		ActionBarTabsPager main = AppHost.launch();
		AppHost.selectTab(main, 1);
		return main;
	}

	private String buttonText(ActionBarTabsPager main, int id) {
		return ((Button) AppHost.page(main, "Routes_Routes").findViewById(id)).getText().toString();
	}

	/** Taps Go on the route map and waits for the journey planner's result list. */
	static ListView routeResult(ActionBarTabsPager main) {
		// Go is tapped on the map page; the planner's list gets its adapter only once the route is
		// back, so the wait ends there.
		AppHost.click(AppHost.page(main, "Routes_Routes").findViewById(R.id.btn_go));
		final ListView list = (ListView) AppHost.page(main, "Routes_Journey Planner").findViewById(R.id.routesResultList);
		AppHost.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String cell(ListView list, int i) {
		DataAdapterRoutesResult c = (DataAdapterRoutesResult) list.getAdapter().getItem(i);
		// Row format is cellType, lineCode and stationName, then description and price after bars;
		// e.g. a total row with empty line code and name reads "TOTALFARE   |  | RM  1.20", the
		// empty fields leaving three spaces.
		return c.get_cellType() + " " + c.get_lineCode() + " " + c.get_stationName() + " | " + c.get_description()
				+ " | " + c.get_price();
	}

	@After
	public void serverBack() throws Exception {
		// Runs after every test so a backend stopped by one test is back for the next.
		AppHost.setUpPhone();
	}

	@Test
	public void stationTapOpensThePopupAndFromToFillTheButtons() {
		ActionBarTabsPager main = openMap();

		AppHost.tapMap(main, KLCC[0], KLCC[1]);
		for (String item : new String[] { "From", "To", "Rail Frequency", "Operating Hours", "Station Shops" })
			assertNotNull(item, AppHost.popupItem(item));
		// From must fill the From button with the tapped station's name.
		AppHost.click(AppHost.popupItem("From"));
		assertEquals("KLCC", buttonText(main, R.id.btn_from));

		AppHost.chooseOnMap(main, TITIWANGSA[0], TITIWANGSA[1], "To");
		assertEquals("Titiwangsa", buttonText(main, R.id.btn_to));
	}

	@Test
	public void goWithAMissingEndOrTheSameStationTwiceShowsACaution() {
		ActionBarTabsPager main = openMap();

		AppHost.click(AppHost.page(main, "Routes_Routes").findViewById(R.id.btn_go));
		// Go with neither end chosen is refused with a missing-input caution.
		assertEquals("Caution : Missing Input", AppHost.latestDialogTitle());

		AppHost.chooseOnMap(main, KLCC[0], KLCC[1], "From");
		// The same station at both ends gets a different caution from a missing end.
		AppHost.chooseOnMap(main, KLCC[0], KLCC[1], "To");
		AppHost.click(AppHost.page(main, "Routes_Routes").findViewById(R.id.btn_go));
		assertEquals("Caution : Invalid Input", AppHost.latestDialogTitle());
	}

	@Test
	public void interchangeTwinIsChosenSoBothEndsShareALine() {
		ActionBarTabsPager main = openMap();

		// Titiwangsa is on the Ampang line (ST9) and the monorail (MR11); with the monorail's
		// Bukit Bintang as the other end, the monorail station is taken.
		AppHost.chooseOnMap(main, 1689, 1361, "From");
		AppHost.chooseOnMap(main, TITIWANGSA[0], TITIWANGSA[1], "To");
		// The station code, not the name, tells which twin was taken, so it is read from the
		// fragment's selectedStationTo.
		assertEquals("MR11", ((FragmentRoutesMenu) main.getSupportFragmentManager().findFragmentByTag("Routes_Routes")).selectedStationTo.get_stationCode());
	}

	@Test
	public void promoStationGetsTheFlaggedShopsItem() {
		ActionBarTabsPager main = openMap();

		AppHost.tapMap(main, KLCC[0], KLCC[1]);
		// The flag arrives later, so the wait is on the left compound drawable, index 0, becoming
		// non-null.
		AppHost.waitFor(() -> AppHost.popupItem("Station Shops").getCompoundDrawables()[0] != null);
		assertNotNull(AppHost.popupItem("Station Shops").getCompoundDrawables()[0]);

		AppHost.tapMap(main, SULTAN_ISMAIL[0], SULTAN_ISMAIL[1]);
		// The absence of the flag cannot be waited for, so a fixed idle gives any late flag time
		// to appear before null is asserted.
		AppHost.idle(500);
		assertNull(AppHost.popupItem("Station Shops").getCompoundDrawables()[0]);
	}

	@Test
	public void stationSearchNarrowsTheListAndFillsFrom() {
		ActionBarTabsPager main = openMap();
		AppHost.click(AppHost.page(main, "Routes_Routes").findViewById(R.id.btn_from));

		ListView list = (ListView) AppHost.page(main, "Routes_Search Station").findViewById(R.id.stationList);
		// Counted before filtering; more than 60 rows shows the full list is loaded.
		int all = list.getAdapter().getCount();
		((EditText) AppHost.page(main, "Routes_Search Station").findViewById(R.id.stationFilterText)).setText("sentul");
		assertTrue(all > 60);
		// The lowercase "sentul" matches two rows whose names are capitalised, so the filter
		// ignores case.
		assertEquals(2, list.getAdapter().getCount());

		// Position 1 is the second match; choosing it fills From and removes the search page.
		list.performItemClick(null, 1, 0);
		AppHost.idle(100);
		assertEquals("Sentul Timur", buttonText(main, R.id.btn_from));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("Routes_Search Station"));
	}

	@Test
	public void journeyOnOneLine() {
		ActionBarTabsPager main = openMap();
		AppHost.chooseOnMap(main, KLCC[0], KLCC[1], "From");
		AppHost.chooseOnMap(main, 1635, 1124, "To"); // Kampung Baru

		ListView list = routeResult(main);
		assertEquals(3, list.getAdapter().getCount());
		// Fares are per leg and summed in the TOTALFARE row: 1.20 alone here, and 1.60 + 1.30 =
		// 2.90 in the trip with an interchange.
		assertEquals("STATION KJ KLCC | Board the train towards Kelana Jaya | RM  1.20", cell(list, 0));
		assertEquals("STATIONEND KJ Kampung Baru |  | ", cell(list, 1));
		assertEquals("TOTALFARE   |  | RM  1.20", cell(list, 2));
	}

	@Test
	public void journeyWithAnInterchange() {
		ActionBarTabsPager main = openMap();
		AppHost.chooseOnMap(main, KLCC[0], KLCC[1], "From");
		AppHost.chooseOnMap(main, SULTAN_ISMAIL[0], SULTAN_ISMAIL[1], "To");

		ListView list = routeResult(main);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("STATION KJ KLCC | Board the train towards Kelana Jaya | RM  1.60", cell(list, 0));
		// The interchange row carries the line of the leg before it, KJ, and no price.
		assertEquals("INTERCHANGE KJ Interchange at Masjid Jamek | Change to the next train here | ", cell(list, 1));
		assertEquals("STATION AG Masjid Jamek | Board the train towards Sentul Timur | RM  1.30", cell(list, 2));
		assertEquals("STATIONEND AG Sultan Ismail |  | ", cell(list, 3));
		assertEquals("TOTALFARE   |  | RM  2.90", cell(list, 4));
	}

	@Test
	public void journeyFromAMallStartsWithAWalk() {
		final ActionBarTabsPager main = openMap();
		// The feature malls come from the web service at launch.
		AppHost.waitFor(() -> new DatabaseHandler(main).getAllStations("Pavilion").size() > 0);
		AppHost.click(AppHost.page(main, "Routes_Routes").findViewById(R.id.btn_from));
		((EditText) AppHost.page(main, "Routes_Search Station").findViewById(R.id.stationFilterText)).setText("Pavilion");
		ListView search = (ListView) AppHost.page(main, "Routes_Search Station").findViewById(R.id.stationList);
		search.performItemClick(null, 0, 0);
		AppHost.idle(100);
		AppHost.chooseOnMap(main, KLCC[0], KLCC[1], "To");

		ListView list = routeResult(main);
		// A trip from a mall begins with a walk row at zero fare and a walk to the station where
		// the rail legs start.
		assertEquals("STATIONWALK FM Pavilion |  | RM  0.00", cell(list, 0));
		assertEquals("WALK   | Walk from Pavilion to Bukit Bintang | ", cell(list, 1));
		assertEquals("STATION MR Bukit Bintang | Board the train towards KL Sentral | RM  2.20", cell(list, 2));
	}

	@Test
	public void journeyWithTheServerDownShowsAnErrorAndGoesBack() {
		ActionBarTabsPager main = openMap();
		AppHost.chooseOnMap(main, KLCC[0], KLCC[1], "From");
		AppHost.chooseOnMap(main, TITIWANGSA[0], TITIWANGSA[1], "To");
		// Stopping the backend after both ends are chosen makes only the route request fail.
		Backend.stop();

		AppHost.click(AppHost.page(main, "Routes_Routes").findViewById(R.id.btn_go));
		AppHost.waitFor(() -> "Network Connection Error".equals(AppHost.latestDialogTitle()));
		assertEquals("Network Connection Error", AppHost.latestDialogTitle());
		// Confirming the error dialog must remove the Journey Planner page, leaving the map on
		// top.
		AppHost.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertNull(main.getSupportFragmentManager().findFragmentByTag("Routes_Journey Planner"));
	}
}
