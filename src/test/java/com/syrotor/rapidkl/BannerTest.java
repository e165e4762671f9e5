package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import backend.Backend;

import com.syrotor.rapidkl.database.DatabaseHandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: the ad banner at the bottom of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/** The colour of the ad the banner shows. */
	private static int shownAd(ActionBarTabsPager main) {
		ImageView banner = (ImageView) main.findViewById(R.id.bannerView);
		return ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(5, 5);
	}

	@Test
	public void houseAdsShowOneAfterAnother() {
		ActionBarTabsPager main = AppHost.launch();

		assertEquals(0xFF00695C, shownAd(main)); // ad_journeyplanner
		AppHost.display(main, 3000);
		assertEquals(0xFF00695C, shownAd(main));
		AppHost.display(main, 1500);
		assertEquals(0xFFAD1457, shownAd(main)); // ad_myrapidrail
	}

	@Test
	public void bannerFromTheServerReportsItsClickAndOpensItsUrl() throws Exception {
		final ActionBarTabsPager first = AppHost.launch();
		// The banners the web service lists are kept once their images have loaded.
		AppHost.waitFor(() -> new DatabaseHandler(first).getAdvertisementList("1").size() == 1);
		assertEquals("B101", new DatabaseHandler(first).getAdvertisementList("1").get(0).get_adID());
		ActionBarTabsPager main = Robolectric.buildActivity(ActionBarTabsPager.class).setup().get();
		int clicks = Backend.clicks.size();

		AppHost.click(main.findViewById(R.id.bannerView));
		Uri url = shadowOf(main).getNextStartedActivity().getData();
		assertEquals("/promo", url.getPath());
		assertEquals("robolectric-device", url.getQueryParameter("user"));
		assertEquals("RapidKL Travel Guide", url.getQueryParameter("app"));
		assertEquals("1.0", url.getQueryParameter("v"));
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(main.getString(R.string.key_hmac).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String hash = Base64.getEncoder().encodeToString(
				mac.doFinal("s1robolectric-deviceRapidKL Travel Guide1.0".getBytes(StandardCharsets.UTF_8)));
		assertEquals(hash, url.getQueryParameter("Hash"));

		AppHost.waitFor(() -> Backend.clicks.size() > clicks);
		assertTrue(Backend.clicks.contains("ClickOnBanner/robolectric-device/B101"));
	}
}
