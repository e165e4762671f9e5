package com.syrotor.rapidkl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import backend.Backend;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * What a phone gives the app (a device id, the HTTP user agent, the app's web services, here the
 * backend stand-in), and the start of the app as a user starts it: the splash, then the main
 * screen it opens.
 */
final class AppHost {

	private AppHost() {
	}

	static void setUpPhone() {
		try {
			Backend.start(new File("."));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "robolectric-device");
		System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
		// Animation frames run as the clock is moved on, so the rotating banner doesn't keep an
		// idle looper busy forever.
		ShadowChoreographer.setPaused(true);
	}

	static Activity splash;
	static ActivityController<ActionBarTabsPager> mainScreen;

	/** Runs the splash until it has started the main screen, and returns the main screen. */
	static ActionBarTabsPager launch() {
		setUpPhone();
		splash = Robolectric.buildActivity(LaunchPageActivity.class).setup().get();
		idle(600);
		Intent next = shadowOf(splash).getNextStartedActivity();
		mainScreen = Robolectric.buildActivity(ActionBarTabsPager.class, next).setup();
		ActionBarTabsPager main = mainScreen.get();
		idle(100);
		return main;
	}

	/** Lets the main looper's clock run on by the given time. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Waits for background work until done is true or 10 s passed, while the display's frames go
	 * on (a frame's layout pass holds back the main looper's other messages until it has run).
	 */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle(16);
		}
	}

	static void selectTab(ActionBarTabsPager main, int position) {
		main.getSupportActionBar().setSelectedNavigationItem(position);
		settle(main.findViewById(R.id.pager));
	}

	/** Shows the screen for the given time, drawing a frame every 16 ms, as a phone's display does. */
	static void display(Activity screen, long millis) {
		View decor = screen.getWindow().getDecorView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (long t = 0; t < millis; t += 16) {
			idle(16);
			decor.draw(canvas);
		}
	}

	/** Runs the display's frames for a second, so a scrolling view (the pager) comes to rest. */
	static void settle(View view) {
		for (int i = 0; i < 60; i++) {
			idle(16);
			view.computeScroll();
		}
	}

	static void click(View view) {
		view.performClick();
		idle(16);
	}

	static void pressBack(Activity activity) {
		activity.onBackPressed();
		idle(100);
	}

	/** The page on top of a tab's stack, found by its tag "<tab>_<title>". */
	static View page(ActionBarTabsPager main, String tag) {
		return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
	}

	/** Taps the route map at a spot given in map pixels, as a finger on the screen would. */
	static void tapMap(ActionBarTabsPager main, int mapX, int mapY) {
		View map = ((ViewGroup) page(main, "Routes_Routes").findViewById(R.id.routes_map)).getChildAt(0);
		float x = mapX - map.getScrollX(), y = mapY - map.getScrollY();
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle(100);
	}

	/** The item of the map's popup with the given title. */
	static TextView popupItem(String title) {
		ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < items.getChildCount(); i++)
			if (((TextView) items.getChildAt(i)).getText().toString().equals(title))
				return (TextView) items.getChildAt(i);
		return null;
	}

	/** Taps a station on the map, then the popup item with the given title. */
	static void chooseOnMap(ActionBarTabsPager main, int mapX, int mapY, String item) {
		tapMap(main, mapX, mapY);
		click(popupItem(item));
	}

	static String latestDialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getTitle().toString();
	}
}
