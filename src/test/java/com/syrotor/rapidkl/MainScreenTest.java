package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launchEndsOnTheTabsScreen() {
		ActionBarTabsPager main = AppHost.launch();

		ActionBar bar = main.getSupportActionBar();
		assertEquals(6, bar.getTabCount());
		assertEquals("Routes", bar.getTabAt(1).getText());
		assertTrue(main.findViewById(R.id.txtKjStatus) != null);
	}
}
