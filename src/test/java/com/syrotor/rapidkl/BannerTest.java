package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import backend.Backend;

import com.syrotor.rapidkl.database.Advertisement;
import com.syrotor.rapidkl.database.DatabaseHandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J15: the ad banner at the bottom of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/** The drawable the banner's image was decoded from. */
	private static int shownAd(ActionBarTabsPager main) {
		ImageView banner = (ImageView) main.findViewById(R.id.bannerView);
		return shadowOf(((BitmapDrawable) banner.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void houseAdsShowOneAfterAnother() {
		ActionBarTabsPager main = AppHost.launch();

		assertEquals(R.drawable.ad_journeyplanner, shownAd(main));
		AppHost.display(main, 3000);
		assertEquals(R.drawable.ad_journeyplanner, shownAd(main));
		AppHost.display(main, 1500);
		assertEquals(R.drawable.ad_myrapidrail, shownAd(main));
	}

	@Test
	public void bannerReportsItsClickAndOpensItsUrlWithItsValuesAndHash() throws Exception {
		ActionBarTabsPager first = AppHost.launch();
		// A banner of the web service, as the app keeps it once its image has loaded
		new DatabaseHandler(first).addAdvertisement(new Advertisement("B101", "1", "1",
				"http://localhost:18089/images/banner_planner.png", 4, new Date(), "Journey Planner Promo",
				"http://www.transit-operator.example/promo?user={USERID}&app={APPNAME}&v={APPVERSION}[salt=s1]"));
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
