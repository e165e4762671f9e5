package com.syrotor.rapidkl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;


import backend.Backend;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

	/** Runs the splash until it has started the main screen, and returns the main screen. */
	static ActionBarTabsPager launch() {
		setUpPhone();
		Activity splash = Robolectric.buildActivity(LaunchPageActivity.class).setup().get();
		idle(600);
		Intent next = shadowOf(splash).getNextStartedActivity();
		ActionBarTabsPager main = Robolectric.buildActivity(ActionBarTabsPager.class, next).setup().get();
		idle(100);
		return main;
	}

	/** Lets the main looper's clock run on by the given time. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for background work, running the main looper, until done is true or 10 s passed. */
	static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
