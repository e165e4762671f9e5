package com.syrotor.rapidkl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;

/**
 * Main screen: one action-bar tab per page of a swipeable CustomViewPager, and the ad banner at the
 * bottom. The pager's page id is the page index, so a no-swipe area registered under "1" acts only
 * on the Routes page.
 */
public class ActionBarTabsPager extends ActionBarActivity implements ActionBar.TabListener,
		ViewPager.OnPageChangeListener, FragmentManager.OnBackStackChangedListener {

	// Tab names, which are also the first part of the back stack entries of the tab's pages
	private static final int[] TAB_NAMES = { R.string.tabRailStatus, R.string.tabRoutes, R.string.tabTickets,
			R.string.tabDirectoryListing, R.string.tabDeals, R.string.tabFeedback };
	private static final Class<?>[] TAB_PAGES = { FragmentTabRailStatus.class, FragmentTabRoutes.class,
			FragmentTabTickets.class, FragmentTabDirectory.class, FragmentDeal.class, FragmentTabFeedback.class };

	private CustomViewPager mViewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_action_bar_tabs_pager);

		mViewPager = (CustomViewPager) findViewById(R.id.pager);
		// Every page stays created, so the pages stacked inside a tab keep their container.
		mViewPager.setOffscreenPageLimit(TAB_PAGES.length - 1);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return Fragment.instantiate(ActionBarTabsPager.this, TAB_PAGES[position].getName());
			}

			@Override
			public int getCount() {
				return TAB_PAGES.length;
			}
		});
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setPageID("0");

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (int i = 0; i < TAB_NAMES.length; i++) {
			actionBar.addTab(actionBar.newTab().setText(TAB_NAMES[i]).setTabListener(this));
		}

		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	public ArrayList<DataSwipeCoordinate> getDisableSwipeArea(String pageID) {
		return mViewPager.getDisableSwipeArea(pageID);
	}

	public void addDisableSwipeArea(DataSwipeCoordinate co) {
		mViewPager.addDisableSwipeArea(co);
	}

	public void removeDisableSwipeArea(String pageID) {
		mViewPager.removeDisableSwipeArea(pageID);
	}

	@Override
	public void onBackStackChanged() {
		resumeTopPage(mViewPager.getCurrentItem());
	}

	/**
	 * The fragment now on top of the tab at this position is told that it is shown again. A tab's
	 * root page has the tag "<tab>_<tab>".
	 */
	private void resumeTopPage(int position) {
		String tab = getString(TAB_NAMES[position]);
		FragmentManager fm = getSupportFragmentManager();
		Fragment root = fm.findFragmentByTag(tab + "_" + tab);
		if (root instanceof BaseNestedFragment) {
			String top = ((BaseNestedFragment) root).getLastTagFromBackStack(tab);
			Fragment f = top.length() > 0 ? fm.findFragmentByTag(top) : root;
			if (f instanceof BaseNestedFragment)
				((BaseNestedFragment) f).onResumeFromBackStack();
		}
	}

	@Override
	public void onPageSelected(int position) {
		getSupportActionBar().setSelectedNavigationItem(position);
		mViewPager.setPageID(String.valueOf(position));
		// The tab's name is the title until the page on top of the tab sets its own.
		getSupportActionBar().setTitle(TAB_NAMES[position]);
		resumeTopPage(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
