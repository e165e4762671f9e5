/*
 * Checks the rail status page on the main screen: the status texts and update time filled after
 * launch, the dialog a line's status opens, the error dialog when no network is active, and that
 * status work held back until the screen is destroyed can still run. Analytics hits are recognised
 * by searching the log captured by Robolectric under the EasyTracker tag.
 */
package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The rail status page, and the analytics hits it sends. */
@RunWith(RobolectricTestRunner.class)
public class RailStatusTest {

	@Test
	public void statusTextsAndUpdateTimeAreFilledAndALineOpensItsMessage() {
		final ActionBarTabsPager main = AppHost.launch();
		final TextView updated = (TextView) main.findViewById(R.id.txtLastUpdate);
		// Waiting until the update time is non-empty gives the status request time to finish
		// before the texts are read.
		AppHost.waitFor(() -> updated.length() > 0);

		assertTrue(updated.getText().toString().startsWith("Updated "));
		assertEquals("Kelana Jaya Line: trains are running normally.",
				((TextView) main.findViewById(R.id.txtKjStatus)).getText().toString());
		assertEquals("Bus Rapid Transit: services are running normally.",
				((TextView) main.findViewById(R.id.txtBrtStatus)).getText().toString());

		AppHost.click(main.findViewById(R.id.txtMrStatus));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Monorail Line Status", shadowOf(dialog).getTitle().toString());
		assertEquals("Monorail Line: minor delays of up to 10 minutes between Titiwangsa and Chow Kit.",
				shadowOf(dialog).getMessage().toString());
		assertTrue(analyticsHit("&ea=Monorail Line Status Click"));
		assertTrue(analyticsHit("&cd=Service Status"));
	}

	@Test
	public void offlineShowsTheNetworkErrorDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a refresh must stop at the error dialog and leave the update
		// time empty.
		shadowOf(cm).setActiveNetworkInfo(null);

		ActionBarTabsPager main = AppHost.launch();
		AppHost.click(main.findViewById(R.id.btnRefresh));

		assertEquals("Network Connection Error", AppHost.latestDialogTitle());
		assertEquals(0, ((TextView) main.findViewById(R.id.txtLastUpdate)).length());
	}

	@Test
	public void statusLeftBeforeItsRequestStartsDoesNotFail() {
		AppHost.launch();
		// Background work waits here until the screen is gone.
		List<Runnable> waiting = new ArrayList<>();
		// Background tasks are collected instead of run, so they can be run by hand after the
		// screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(waiting::add);
		ActivityController<ActionBarTabsPager> screen = Robolectric.buildActivity(ActionBarTabsPager.class).setup();
		AppHost.idle(100);
		assertFalse(waiting.isEmpty());

		// The screen is taken through to destroyed first; the queued work then runs against it,
		// and the test passes as long as none of it throws.
		screen.pause().stop().destroy();
		for (Runnable work : waiting)
			work.run();
	}

	/**
	 * true as soon as any EasyTracker log message contains the given text, false when none does.
	 */
	static boolean analyticsHit(String field) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EasyTracker"))
			if (item.msg.contains(field))
				return true;
		return false;
	}
}
