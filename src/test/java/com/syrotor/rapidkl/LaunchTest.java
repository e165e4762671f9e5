package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import backend.Backend;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.database.Station;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** What the splash sets up, and the bus stop download it offers. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchSeedsTheTablesOnceAndReportsTheLaunch() {
		int clicks = Backend.clicks.size();
		final ActionBarTabsPager main = AppHost.launch();
		final DatabaseHandler dbh = new DatabaseHandler(main);

		assertEquals(3, dbh.getNumberOfRowsCount("line"));
		assertEquals(64, dbh.getNumberOfRowsCountforTrain("station"));
		assertEquals(32, dbh.getNumberOfRowsCount("frequency"));
		assertTrue(dbh.getNumberOfRowsCount("opHours") > 200);
		Station junction = dbh.getStation("AG1 PH1 ST1");
		assertEquals("Chan Sow Lin", junction.get_stationName());
		assertEquals("ST5", dbh.getStation("KJ13").get_interchange());

		// The feature malls and the launch report go to the web service.
		AppHost.waitFor(() -> dbh.getAllStations("Suria").size() == 1 && Backend.clicks.size() > clicks);
		assertEquals("FM1", dbh.getAllStations("Suria").get(0).get_stationCode());
		assertTrue(Backend.clicks.get(clicks).startsWith("ClickOnApp/robolectric-device/RapidKL Travel Guide/Android/1,0/-/"));

		// A second launch finds the versions and row counts in place and imports nothing again:
		// a line renamed since keeps its name. The station table, short of a row, is imported
		// again.
		dbh.getWritableDatabase().execSQL("UPDATE line SET lineName = ? WHERE lineCode = ?",
				new Object[] { "Renamed", "KJ" });
		dbh.deleteConditionRows("station", "stationCode", new String[] { "KJ1" });
		AppHost.launch();
		assertEquals("Renamed", dbh.getLine("KJ").getLineName());
		assertEquals("Gombak", dbh.getStation("KJ1").get_stationName());
	}

	@Test
	public void busStopDownloadFillsTheStationsAndRecordsTheVersion() {
		final ActionBarTabsPager main = AppHost.launch();
		final DatabaseHandler dbh = new DatabaseHandler(main);
		AppHost.selectTab(main, 1);

		// The bus data check at launch asked for a download, so the bar offers it.
		final View bar = AppHost.page(main, "Routes_Routes").findViewById(R.id.downloadBusBar);
		AppHost.waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, dbh.getBusVersion());

		AppHost.click(bar.findViewById(R.id.btnDownloadBus));
		final ShadowDialogProgress progress = new ShadowDialogProgress();
		assertTrue(progress.dialog().isShowing());
		AppHost.waitFor(() -> !progress.dialog().isShowing());

		List<Station> stops = dbh.getAllStations("Jalan");
		assertEquals(6, stops.size());
		assertEquals("BS", stops.get(0).get_lineCode());
		assertEquals(10, dbh.getNumberOfRowsCount("station") - dbh.getNumberOfRowsCountforTrain("station") - 3);
		assertEquals(3, dbh.getBusVersion());
		assertEquals(View.GONE, bar.getVisibility());
		assertEquals(100 * 2 / 3, progress.bar().getProgress());
	}

	/** The bus download's dialog, the latest one shown. */
	private static class ShadowDialogProgress {
		TransparentProgressDialog dialog() {
			return (TransparentProgressDialog) ShadowDialog.getLatestDialog();
		}

		ProgressBar bar() {
			return (ProgressBar) dialog().findViewById(R.id.inner_progress_bar);
		}
	}
}
