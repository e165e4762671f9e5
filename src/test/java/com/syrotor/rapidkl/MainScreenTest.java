/*
 * Drives the main tabbed screen through AppHost, launching the app afresh in each test. The tests
 * check the action bar's tabs, which page the pager shows for each tab, that the title follows the
 * top page of the selected tab, and how a horizontal drag is handled on different pages. A page is
 * identified by a view id expected on it and by the child's left edge matching the pager's scroll
 * offset, so a neighbouring page the pager keeps off screen does not count.
 */
package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's tabs and its pager. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void launchEndsOnTheTabsScreenWithSixTabs() {
		ActionBarTabsPager main = AppHost.launch();

		// Launch must leave the splash activity finishing, not merely hidden behind the main
		// screen.
		assertTrue(AppHost.splash.isFinishing());
		ActionBar bar = main.getSupportActionBar();
		assertEquals(6, bar.getTabCount());
		String[] names = { "Rail Status", "Routes", "Tickets", "Directory", "Deals", "Feedback" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], bar.getTabAt(i).getText());
		assertNotNull(main.findViewById(R.id.adsBanner));
	}

	@Test
	public void eachTabOpensItsPageAndASwipeSelectsTheTab() {
		ActionBarTabsPager main = AppHost.launch();
		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);
		// One view id per tab, in tab order, expected on that tab's page; it tells which page is
		// showing.
		int[] pageViews = { R.id.txtKjStatus, R.id.btn_from, R.id.ticketTab1, R.id.list_category, R.id.webPage,
				R.id.btnSendUsFeedback };

		for (int i = 0; i < pageViews.length; i++) {
			AppHost.selectTab(main, i);
			assertEquals(i, pager.getCurrentItem());
			// The pager keeps neighbouring pages as children, so finding the id is not enough;
			// findPage also requires the child to sit at the current scroll offset.
			View page = findPage(pager, pageViews[i]);
			assertNotNull("page " + i, page);
		}

		// A swipe to another page selects its tab.
		pager.setCurrentItem(2);
		// The scroll is let settle before the selected tab index is read.
		AppHost.settle(pager);
		assertEquals(2, main.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void theTitleFollowsThePageOnTopOfTheSelectedTab() {
		ActionBarTabsPager main = AppHost.launch();
		AppHost.selectTab(main, 1);
		// Choosing both ends and pressing Go puts the Journey Planner page on top of the Routes
		// tab; the title must follow it and return to it after another tab is visited.
		AppHost.chooseOnMap(main, RouteMapTest.KLCC[0], RouteMapTest.KLCC[1], "From");
		AppHost.chooseOnMap(main, RouteMapTest.TITIWANGSA[0], RouteMapTest.TITIWANGSA[1], "To");
		RouteMapTest.routeResult(main);
		assertEquals("Journey Planner", main.getSupportActionBar().getTitle());

		AppHost.selectTab(main, 3);
		assertEquals("Directory", main.getSupportActionBar().getTitle());
		AppHost.selectTab(main, 1);
		assertEquals("Journey Planner", main.getSupportActionBar().getTitle());
	}

	@Test
	public void dragOnTheRouteMapDoesNotTurnThePage() {
		ActionBarTabsPager main = AppHost.launch();
		CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.pager);

		AppHost.selectTab(main, 1);
		// On tab 1, the route map, a drag across nearly the whole width must leave the pager on
		// the same page.
		drag(pager);
		assertEquals(1, pager.getCurrentItem());

		// On the Tickets page the same drag turns the page.
		AppHost.selectTab(main, 2);
		drag(pager);
		// From page 2 the same right-to-left drag advances the pager to page 3.
		assertEquals(3, pager.getCurrentItem());
	}

	/** The child of the pager that holds the given view, if it is on screen. */
	private static View findPage(CustomViewPager pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// A child counts only when its left edge equals the pager's scrollX, meaning it is the
			// page in view; e.g. on page 2 of a pager of width w with no page margin, both are 2w.
			if (child.findViewById(id) != null && child.getLeft() == pager.getScrollX())
				return child;
		}
		// null when no on-screen child holds the id; the caller's assertion then reports the page
		// index.
		return null;
	}

	private static void drag(View pager) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10px in from the right edge at mid-height and moves left in ten equal
		// steps of right/10, 10ms apart; e.g. a 480px pager starts at 470 and reaches 0 on the
		// last move.
		float y = pager.getHeight() / 2f, right = pager.getWidth() - 10;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right, y, 0));
		for (int i = 1; i <= 10; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, right - i * right / 10, y, 0));
		// The up event at x=0 ends the leftward drag, which the pager may turn into a move to the
		// next page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 0, y, 0));
		AppHost.settle(pager);
	}
}
