/*
 * Starts the app as a phone would, waits until the rail status update time is filled, then prints
 * the title, each tab with the selected one marked, and every visible non-empty text on the pager,
 * and draws the whole window into a PNG under target. Native graphics mode makes the drawing
 * produce real pixels.
 */
package com.syrotor.rapidkl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host as a phone would (README: the start command), with the backend
 * stand-in: the splash runs, the main screen opens, what it shows is printed and a screenshot is
 * written to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		final ActionBarTabsPager main = AppHost.launch();
		AppHost.waitFor(() -> ((TextView) main.findViewById(R.id.txtLastUpdate)).length() > 0);
		// A further second of idle lets queued work finish before the texts are printed and the
		// screen is drawn.
		AppHost.idle(1000);

		ActionBar bar = main.getSupportActionBar();
		System.out.println("Title: " + main.getTitle());
		for (int i = 0; i < bar.getTabCount(); i++)
			System.out.println("Tab: " + bar.getTabAt(i).getText() + (i == bar.getSelectedNavigationIndex() ? " (selected)" : ""));
		printTexts(main.findViewById(R.id.pager));

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		// The decor view covers the action bar and tabs as well as the pages.
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}

	private static void printTexts(View view) {
		// getGlobalVisibleRect is false for views wholly off screen, such as the pager's
		// neighbouring pages, so only what shows is printed.
		if (view instanceof TextView && ((TextView) view).length() > 0 && view.getGlobalVisibleRect(new Rect()))
			System.out.println("Text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
