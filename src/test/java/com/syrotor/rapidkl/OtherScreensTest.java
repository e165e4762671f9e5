package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The four-tab screen and the rail status screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	@Test
	public void tabLayoutScreenOpensWithFourTabs() {
		AppHost.setUpPhone();
		TabLayoutActivity screen = Robolectric.buildActivity(TabLayoutActivity.class).setup().get();
		AppHost.idle(100);

		ActionBar bar = screen.getSupportActionBar();
		assertEquals(4, bar.getTabCount());
		assertEquals("Routes", ((TextView) bar.getTabAt(1).getCustomView().findViewById(R.id.icontext)).getText());
		assertNotNull(screen.findViewById(R.id.txtKjStatus));

		// The Routes tab shows the map; Feedback shows its page and comes back after a switch.
		bar.selectTab(bar.getTabAt(1));
		AppHost.idle(100);
		assertEquals("Routes", screen.getTitle());
		assertTrue(screen.getSupportFragmentManager().findFragmentByTag("Routes") instanceof FragmentRoutesMenuStatic);
		// The static map has no bus bar to show; the request is only recorded.
		FragmentRoutesMenuStatic.displayBusBar();
		assertTrue(FragmentRoutesMenuStatic.isDisplayBusBar());
		bar.selectTab(bar.getTabAt(3));
		AppHost.idle(100);
		bar.selectTab(bar.getTabAt(2));
		AppHost.idle(100);
		bar.selectTab(bar.getTabAt(3));
		AppHost.idle(100);
		assertTrue(screen.findViewById(R.id.btnSendUsFeedback).isShown());
	}

	@Test
	public void railStatusScreenShowsItsLayout() {
		Activity screen = Robolectric.buildActivity(RailStatusActivity.class).setup().get();

		assertNotNull(screen.findViewById(R.id.txtKjStatus));
		assertNotNull(screen.findViewById(R.id.btnRefresh));
	}
}
