/*
 * Checks the ad banner at the bottom of the main screen under Robolectric: house ads rotating on a
 * timer, rotation passing over an ad whose image can't be fetched, ad-network rows read back from
 * their own table, and a click that opens the ad's link with filled-in values and a keyed hash
 * while reporting the click to the backend. Three of the four tests launch the app through
 * AppHost, which starts the backend and sets the device id. Where ads are seeded, the rows are
 * stored first and a fresh main screen is built afterwards, so its banner starts from those rows.
 */
package com.syrotor.rapidkl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import backend.Backend;

import com.syrotor.rapidkl.database.Advertisement;
import com.syrotor.rapidkl.database.DatabaseHandler;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad banner at the bottom of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	/** The drawable the banner's image was decoded from. */
	private static int shownAd(ActionBarTabsPager main) {
		ImageView banner = (ImageView) main.findViewById(R.id.bannerView);
		// Robolectric records the resource a bitmap was decoded from; an image decoded from
		// downloaded bytes reports -1, which is how the rotation test tells a fetched image from a
		// bundled one.
		return shadowOf(((BitmapDrawable) banner.getDrawable()).getBitmap()).getCreatedFromResId();
	}

	@Test
	public void houseAdsShowOneAfterAnother() {
		ActionBarTabsPager main = AppHost.launch();

		assertEquals(R.drawable.ad_journeyplanner, shownAd(main));
		// At 3 s the first house ad is still up and at 4.5 s the second is, so the switch falls
		// between these two times.
		AppHost.display(main, 3000);
		assertEquals(R.drawable.ad_journeyplanner, shownAd(main));
		AppHost.display(main, 1500);
		assertEquals(R.drawable.ad_myrapidrail, shownAd(main));
	}

	@Test
	public void rotationGoesPastABannerWhoseImageFailsAndATapOpensTheAdShown() {
		ActionBarTabsPager first = AppHost.launch();
		DatabaseHandler dbh = new DatabaseHandler(first);
		// Each seeded row is a second older than the one before it, so newest first gives the
		// order N1, N2, N3.
		long now = System.currentTimeMillis() + 60000;
		// Newest first: a banner of the ad network, one whose image the server lacks, one of the
		// app's own pictures. Not the web service's own, so its banner list leaves them be.
		dbh.addAdvertisement(new Advertisement("N1", "1", "0", "http://localhost:18089/images/banner_fuel.png", 1,
				new Date(now), "Fuel Saver", "http://www.fuel-app.example/"));
		dbh.addAdvertisement(new Advertisement("N2", "1", "0", "http://localhost:18089/missing/banner_gone.png", 1,
				new Date(now - 1000), "Gone", "http://www.transit-operator.example/gone"));
		dbh.addAdvertisement(new Advertisement("N3", "1", "0", "ad_onecard", 1, new Date(now - 2000), "OneCard",
				"http://www.transit-operator.example/onecard"));
		// Built after the rows are stored, so this screen's rotation starts from them rather than
		// from the list the launched screen loaded.
		final ActionBarTabsPager main = Robolectric.buildActivity(ActionBarTabsPager.class).setup().get();
		final ImageView banner = (ImageView) main.findViewById(R.id.bannerView);

		AppHost.waitFor(() -> banner.getDrawable() != null);
		// -1 shows that the first banner's image came over the network, not from a resource.
		assertEquals(-1, shownAd(main));
		// The banner's animation runs as frames are drawn; the missing image is fetched meanwhile.
		long end = System.currentTimeMillis() + 20000;
		// Frames are drawn in 100 ms steps, for up to 20 s, until the bundled picture shows; the
		// rotation has to pass the ad with the missing image for this to end before the deadline.
		while (shownAd(main) != R.drawable.ad_onecard && System.currentTimeMillis() < end)
			AppHost.display(main, 100);
		assertEquals(R.drawable.ad_onecard, shownAd(main));

		AppHost.click(banner);
		// The tap opens the redirect link of the ad on screen at that moment.
		assertEquals("http://www.transit-operator.example/onecard", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void adNetworkBannersAreReadBackFromTheirTable() {
		DatabaseHandler dbh = new DatabaseHandler(RuntimeEnvironment.getApplication());
		ContentValues row = new ContentValues();
		row.put("adID", "C1");
		row.put("adType", "2");
		row.put("adOwner", "0");
		row.put("imageURL", "http://localhost:18089/images/c1.png");
		row.put("interval", 5);
		row.put("lastLoaded", 1000L);
		row.put("name", "Campaign");
		row.put("redirectURL", "http://ads.example/c1");
		// The row goes straight into the table, so only the read path and its column mapping are
		// under test.
		dbh.getWritableDatabase().insert("buzzcity_advertisement", null, row);

		// Asked for by the same ad type, "2", that the row was stored under.
		List<Advertisement> ads = dbh.getBuzzCityAdvertisementList("2");
		assertEquals(1, ads.size());
		assertEquals("Campaign", ads.get(0).get_name());
		assertEquals("http://ads.example/c1", ads.get(0).get_redirectURL());
	}

	@Test
	public void bannerReportsItsClickAndOpensItsUrlWithItsValuesAndHash() throws Exception {
		ActionBarTabsPager first = AppHost.launch();
		// A banner of the web service, as the app keeps it once its image has loaded
		new DatabaseHandler(first).addAdvertisement(new Advertisement("B101", "1", "1",
				"http://localhost:18089/images/banner_planner.png", 4, new Date(), "Journey Planner Promo",
				"http://www.transit-operator.example/promo?user={USERID}&app={APPNAME}&v={APPVERSION}[salt=s1]"));
		// Built after the web-service ad is stored, so that ad is the one on the banner when it is
		// clicked.
		ActionBarTabsPager main = Robolectric.buildActivity(ActionBarTabsPager.class).setup().get();
		// The click count before the tap, so the wait below reacts only to the report this tap
		// causes.
		int clicks = Backend.clicks.size();

		AppHost.click(main.findViewById(R.id.bannerView));
		// The {USERID}, {APPNAME} and {APPVERSION} placeholders come back filled with the device
		// id, the app name and its version, and the bracketed salt part is not in the path.
		Uri url = shadowOf(main).getNextStartedActivity().getData();
		assertEquals("/promo", url.getPath());
		assertEquals("robolectric-device", url.getQueryParameter("user"));
		assertEquals("RapidKL Travel Guide", url.getQueryParameter("app"));
		assertEquals("1.0", url.getQueryParameter("v"));
		// The expected Hash is an HMAC-SHA256 over the salt s1 followed by the three filled
		// values, keyed with the app's key_hmac string and Base64-encoded.
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(main.getString(R.string.key_hmac).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		String hash = Base64.getEncoder().encodeToString(
				mac.doFinal("s1robolectric-deviceRapidKL Travel Guide1.0".getBytes(StandardCharsets.UTF_8)));
		assertEquals(hash, url.getQueryParameter("Hash"));

		// The click is reported in the background, so the test waits until the backend has
		// recorded one more.
		AppHost.waitFor(() -> Backend.clicks.size() > clicks);
		assertTrue(Backend.clicks.contains("ClickOnBanner/robolectric-device/B101"));
	}
}
