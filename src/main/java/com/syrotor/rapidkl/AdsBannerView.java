/*
 * Shows a rotating advertisement banner that keeps two ad lists, premium and gold, and cycles
 * through the one the caller selects. Each list is filled from the local ad database, or from
 * built-in house ads when the database has none for that type. Background tasks fetch newer ads
 * from the app's own ad service and from a partner feed; they write those ads to the database and
 * prune stale ones, and the visible lists pick them up only when the rotation wraps around. Each
 * ad is shown with a fade animation whose end loads the next ad, so the rotation drives itself. A
 * tap logs the click to the server and opens the ad's redirect URL, with device values and a
 * signature filled in for house ads.
 */
package com.syrotor.rapidkl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrotor.rapidkl.database.Advertisement;
import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.util.HTTPConnection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdsBannerView extends LinearLayout {
	/**
	 * setAdType maps Premium to list index 0 and Gold to index 1; mAdTypeIndex + 1 then gives the
	 * matching ADTYPE string.
	 */
	static enum eAdType {Premium, Gold}
	/**
	 * Owner codes stored on each Advertisement: ads from the app's own service and the built-in
	 * defaults are house ads, and partner-feed ads are non-house ads.
	 */
	static String House_Ad = "1";
	static String Non_House_Ad = "0";
	/**
	 * Ad type codes as sent to the server and used as database keys; they equal mAdTypeIndex + 1.
	 */
	static String ADTYPE_Premium = "1";
	static String ADTYPE_Gold = "2";
	static int mAdCacheSize = 5;
	
	private ImageView mImageView;
	/**
	 * Ad whose image was last put on screen; it is set only when an image actually loads, and
	 * clicks use it in preference to the list position.
	 */
	private Advertisement mAdOnShow;
	private DatabaseHandler dbh;
	private ArrayList<Advertisement> premiumAdList;
    private ArrayList<Advertisement> goldAdList;
    /**
     * 0 selects the premium list and 1 the gold list.
     */
    private int mAdTypeIndex = 0;
    /**
     * Both indexes start at -1 because loadNextAdToImageView increments before reading, so the
     * first ad shown is at position 0.
     */
    private int mPremiumIndex = -1;
    private int mGoldIndex = -1;
    /**
     * Set while a LoadBanners request is running, so the rotation does not start a duplicate
     * refresh; either fetch task clears it when its result arrives.
     */
    private boolean isBusyLoading = false;
    /**
     * The constructor builds the layout, sets up the shared image loader, loads the starting
     * lists, starts the three background fetches and then shows the first ad. The fetched ads
     * reach the database, not these lists, so the first rotation always uses what was stored
     * before.
     */
    public AdsBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		//add view
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.view_ads_banner, this, true);
		
		//get the image view
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext().getApplicationContext())
        .discCacheFileCount(10)
        .build();
		// ImageLoader is a process-wide singleton; it must be initialised before loadAdImage or
		// the fetch tasks call loadImage.
		ImageLoader.getInstance().init(config);
		mImageView = (ImageView) findViewById(R.id.bannerView);
		
		//set click event - show approze advertisement page
		mImageView.setOnClickListener(new OnClickListener() {
			
			// Picks the ad to act on, logs the click, then opens the redirect URL. Without a shown
			// ad it falls back to the current position of the selected list, and it returns early
			// if that list is empty.
			@Override
			public void onClick(View v) {
				Advertisement ad = null;
				if (mAdOnShow == null)
					if (mAdTypeIndex+1 == Integer.parseInt(ADTYPE_Premium))
					{
						if (premiumAdList.size() == 0) return;
						ad = premiumAdList.get(mPremiumIndex);
					}
					else
					{
						if (goldAdList.size() == 0) return;
						ad = goldAdList.get(mGoldIndex);
					}
				else
					ad = mAdOnShow;
				
				//Send user ID
				String android_id = Settings.Secure.getString(v.getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID);
				//If android_id is null then fall back to the device id
				if (android_id == null) {
					// The device ID from TelephonyManager is used only when Settings.Secure has no
					// ANDROID_ID.
					TelephonyManager tTelephonyManager = (TelephonyManager) v
							.getContext().getSystemService(Context.TELEPHONY_SERVICE);
					android_id = tTelephonyManager.getDeviceId();
				}
				//do the log
				sendJSON_ClickOnBanner jsonClickOnBanner = new sendJSON_ClickOnBanner();
				// The click log runs on its own background task, so the browser opens without
				// waiting for the server's reply.
				jsonClickOnBanner.execute(new String [] {getResources().getString(R.string.url_ep_host),
						android_id, ad.get_adID()});
				
				//do browser action
				StringBuilder sbToHash = new StringBuilder();
				// Only house ads have their redirect URL rewritten; for other ads both arrays
				// below are empty and the stored URL is opened as is.
				String redirectURL = ad.get_redirectURL();
				boolean isHouseAd = House_Ad.equals(ad.get_adOwner());
				String [] queries = isHouseAd ? ad.get_redirectURL().split("\\{") : new String[0];
				for (int i = 0; i < queries.length; i++)
				{
					String [] parameter = queries[i].split("\\}");
					if (parameter.length > 1)
					{
						String data = getDataforRedirectURLParameter(parameter[0]);
						// The URL gets the encoded value, but the hash gets the raw value, and the
						// values are added to the hash input in the order the placeholders appear.
						String safeData = Uri.encode(data);
						redirectURL = redirectURL.replace("{"+parameter[0]+"}",safeData);
						sbToHash.append(data);
					}
				}
				
				// Splitting on "[" or "]" puts the text inside the first bracket pair at index 1;
				// in the example that is "S=abc", so the salt is "abc".
				String [] tmp = isHouseAd ? ad.get_redirectURL().split("[\\[\\]]") : new String[0];
				if (tmp.length > 1)
				{
					String [] hashsalt = tmp[1].split("\\=");
					if (hashsalt.length > 1)
					{
						String returned_hash =getHashValueforRedirectURLParameter(sbToHash.toString(), hashsalt[1]);
						// The bracket section is removed and the Base64 HMAC is added as the Hash
						// query parameter, which Uri.Builder encodes.
						Uri.Builder b = Uri.parse(redirectURL.replace("["+tmp[1]+"]","")).buildUpon();
						b.appendQueryParameter("Hash", returned_hash);
						redirectURL = b.toString();
					}
				}
				// An ACTION_VIEW intent for the final URL, which a browser normally handles.
				Intent httpIntent = new Intent("android.intent.action.VIEW");
				httpIntent.setData(Uri.parse(redirectURL));
				v.getContext().startActivity(httpIntent);
			}
		});
		
		//get orignal list
		dbh = new DatabaseHandler(context);
		// A type that has no stored ads gets the built-in house ads, so the rotation has something
		// to show before any download finishes.
		premiumAdList = dbh.getAdvertisementList(ADTYPE_Premium);
		if (premiumAdList.size() == 0) premiumAdList = getDefaultAdList(ADTYPE_Premium);
		goldAdList = dbh.getAdvertisementList(ADTYPE_Gold);
		if (goldAdList.size() == 0) goldAdList = getDefaultAdList(ADTYPE_Gold);
		
		//load latest list from internet
		sendJSON_LoadBanners jsonLoadBanner = new sendJSON_LoadBanners();
		// Each AsyncTask instance can be executed only once, so a new one is created for each
		// request.
		jsonLoadBanner.execute(new String [] {getResources().getString(R.string.url_ep_host),ADTYPE_Premium});
		jsonLoadBanner = new sendJSON_LoadBanners();
		jsonLoadBanner.execute(new String [] {getResources().getString(R.string.url_ep_host),ADTYPE_Gold});
		sendJSON_LoadBuzzCityBanners jsonLoadBuzzcityBanner = new sendJSON_LoadBuzzCityBanners();
		jsonLoadBuzzcityBanner.execute(new String [] {getResources().getString(R.string.url_buzz_city)});
			
		//show first banner ads
		loadNextAdToImageView();
	}
	
	/**
	 * Switches between the premium and gold lists, keeping each list's position, and always
	 * advances to the next ad of the selected type.
	 */
	public void setAdType (eAdType adType)
	{
		int adTypeIndex = ( adType == eAdType.Premium ? 0 : 1 );
		if (adTypeIndex != mAdTypeIndex)
		{
			mAdTypeIndex = adTypeIndex;
		}
		loadNextAdToImageView();
	}
	
	/**
	 * Shared by every banner animation; when an ad's fade sequence ends it loads the next ad,
	 * which closes the loop loadNextAdToImageView, loadAdImage, animateAndSlideShow and back.
	 */
	final AnimationListener  animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			loadNextAdToImageView();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};
	
	/**
	 * Moves to the next ad in the selected list and starts showing it. On the last element it
	 * starts a server refresh, unless one is running; once past the end it wraps to 0 and reloads
	 * the list from the database. For a list of 3, going to index 2 starts the fetch, and the next
	 * call wraps to 0 and takes the stored ads. An empty database result keeps the current list,
	 * and an empty list ends the rotation.
	 */
	private void loadNextAdToImageView ()
	{
		// Gives "1" for premium and "2" for gold, matching the ADTYPE codes the server and
		// database use.
		String adType = Integer.toString(mAdTypeIndex+1);
		if (mAdTypeIndex == 0)
		{
			mPremiumIndex++;
			// Refreshing one step before the wrap gives the fetched ads time to reach the database
			// before the list is reloaded below.
			if (mPremiumIndex+1 >= premiumAdList.size() && !isBusyLoading)
			{
				//refresh
				sendJSON_LoadBanners jsonLoadBanner = new sendJSON_LoadBanners();
				jsonLoadBanner.execute(new String [] {getResources().getString(R.string.url_ep_host),adType});
			}
			if (mPremiumIndex >= premiumAdList.size())
			{
				mPremiumIndex = 0;
				//refresh list
				ArrayList<Advertisement> tmp = dbh.getAdvertisementList(adType);
				if (tmp.size() > 0) premiumAdList = tmp;
			}
			if (premiumAdList.size() == 0) return;
			Advertisement ad = premiumAdList.get(mPremiumIndex);
			loadAdImage (ad);
		}
		else
		{
			mGoldIndex++;
			if (mGoldIndex+1 >= goldAdList.size() && !isBusyLoading)
			{
				//refresh
				sendJSON_LoadBanners jsonLoadBanner = new sendJSON_LoadBanners();
				jsonLoadBanner.execute(new String [] {getResources().getString(R.string.url_ep_host),adType});
				// The gold rotation also refreshes from the partner feed, because that feed's ads
				// are stored as gold ads.
				sendJSON_LoadBuzzCityBanners jsonLoadBuzzcityBanner = new sendJSON_LoadBuzzCityBanners();
				jsonLoadBuzzcityBanner.execute(new String [] {getResources().getString(R.string.url_buzz_city)});
			}
			if (mGoldIndex >= goldAdList.size())
			{
				mGoldIndex = 0;
				//refresh list
				ArrayList<Advertisement> tmp = dbh.getAdvertisementList(adType);
				if (tmp.size() > 0) goldAdList = tmp;
			}
			if (goldAdList.size() == 0) return;
			Advertisement ad = goldAdList.get(mGoldIndex);
			loadAdImage (ad);
		}
	}
	
	private void loadAdImage (Advertisement ad)
	{
		if (ad.get_imageURL().contains("http://") || ad.get_imageURL().contains("https://"))
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
			final Advertisement finalAd = ad;
			//modify image url to high resolution show
			String image2X = finalAd.get_imageURL().replace(".png", "@2x.png");
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.loadImage(image2X,options,new SimpleImageLoadingListener() {
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					mAdOnShow = finalAd;
					animateAndSlideShow(loadedImage, finalAd.get_interval());
				}
				// On failure mAdOnShow is not updated, so a tap during the wait still acts on the
				// ad shown before.
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// The rotation goes on with the next ad once this one's interval has passed.
					postDelayed(new Runnable() {
						public void run() {
							loadNextAdToImageView();
						}
					}, finalAd.get_interval() * 1000);
				}
			});
		}
		else
		{
			mAdOnShow = ad;
			// getIdentifier looks up the drawable by name, for example "ad_onecard", in the app's
			// own package.
			int resID = getResources().getIdentifier(ad.get_imageURL(), "drawable", "com.syrotor.rapidkl");
			Bitmap adBitmap =  BitmapFactory.decodeResource(getResources(), resID);
			animateAndSlideShow(adBitmap, ad.get_interval());
		}
	}
	
	int currentImageIndex = 0;
	/**
	 * Puts the bitmap in the banner and runs one fade sequence whose end, through
	 * animationListener, brings on the next ad. With interval 3 the alpha rises from 0.5 to 1 over
	 * 0 to 500 ms, holds, and falls back to 0.5 from 3500 to 4000 ms.
	 */
	private void animateAndSlideShow(Bitmap bitmap, int interval) {
		mImageView = (ImageView) findViewById(R.id.bannerView);
		mImageView.setImageBitmap(bitmap);
		currentImageIndex++;

		int animationDuration = 500;

		// Fade in, hold for the interval, then fade out
		AnimationSet animationSet = new AnimationSet(true);
		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.5f);
		Animation fadeInAnimation = new AlphaAnimation(0.5f, 1.0f);

		animationSet.addAnimation(fadeInAnimation);
		animationSet.addAnimation(fadeOutAnimation);
		fadeInAnimation.setDuration(animationDuration);
		fadeInAnimation.setStartOffset(0);
		fadeOutAnimation.setDuration(animationDuration);
		// The fade-out waits for the fade-in plus the ad's interval in seconds, so the interval is
		// how long the ad stays at full opacity.
		fadeOutAnimation.setStartOffset(interval * 1000 + animationDuration);

		// We need this to load the next image when this
		// animation is done
		animationSet.setAnimationListener(animationListener);

		mImageView.startAnimation(animationSet);

	}

	//Calculate Hash Value from key-hmac, salt , datas in URL
	String getHashValueforRedirectURLParameter (String data, String HashSalt)
	{
		// The salt goes in front of the concatenated placeholder values, and the signing key is
		// the app's key_hmac string resource.
		String saltedData = HashSalt + data;
		String key = getContext().getString(R.string.key_hmac);
		String returned_hash = encodeSHA256_HMAC(key, saltedData);
		return returned_hash;
	}

	//Get data from device info for redirect Url
	String getDataforRedirectURLParameter (String queryParameter)
	{
		// Maps a placeholder name, matched without regard to case, to a device or app value; an
		// unknown name gives an empty string.
		String data = "";
		String mobilePlatform = "Android";
		if(queryParameter.equalsIgnoreCase("USERID"))
		{
			//Send user ID
			data = android.provider.Settings.Secure.getString(getContext().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
			//If android_id is null then fall back to the device id
			if (data == null)
			{
				TelephonyManager tTelephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
				data = tTelephonyManager.getDeviceId();
			}
		}
		else if(queryParameter.equalsIgnoreCase("APPNAME"))
		{
			//Send appname
			data = getContext().getString(R.string.app_name);
		}
		else if(queryParameter.equalsIgnoreCase("APPVERSION"))
		{
			//Send appversion
			data = "-";
			// If the package cannot be found, the version stays "-".
			PackageInfo pInfo;
			try {
				pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
				 data = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		else if(queryParameter.equalsIgnoreCase("MOBILEPLATFORM"))
		{
			//Send "Android"
			data =mobilePlatform;
		}
		else if(queryParameter.equalsIgnoreCase("DEVICENAME"))
		{
			//Send account name data
			data = "-";
			// The value sent for DEVICENAME is the name of the first Google account on the device,
			// or "-" when there is none.
			Account[] accounts = AccountManager.get(getContext()).getAccountsByType("com.google");
			if (accounts.length > 0)
				data = accounts[0].name;
		}
		else if(queryParameter.equalsIgnoreCase("MOBILEMODEL"))
		{
			//Mobile Model
			data = Build.MANUFACTURER +" " + Build.MODEL;
		}
		else if(queryParameter.equalsIgnoreCase("MOBILEOSVERSION"))
		{
			//Mobile OS Version
			data = Build.VERSION.RELEASE ;         
		}
		return data;
	}
	
	//Get Hash in SHA256-HMAC
	public String encodeSHA256_HMAC(String key, String data) {
		// Returns the HMAC-SHA256 of the UTF-8 data under the UTF-8 key, Base64 encoded on one
		// line; any exception gives an empty string.
		String hashedString = ""; 
		try {
			Mac sha256_HMAC = Mac.getInstance("HMACSHA256");
			SecretKeySpec secret_key = new SecretKeySpec(key.getBytes("UTF8"), "HMACSHA256");
			sha256_HMAC.init(secret_key);
			byte b[] = data.getBytes("UTF8");
			hashedString = Base64.encodeToString(sha256_HMAC.doFinal(b), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashedString;
	}
	
	/**
	 * Builds the built-in house ads whose images are drawables: three premium ads, or four gold
	 * ads for any other type. Each shows for 3 seconds.
	 */
	private ArrayList<Advertisement> getDefaultAdList(String adType)
	{
		ArrayList<Advertisement> defaultAdList = new ArrayList<Advertisement>();
		Advertisement ad = null;
		if (adType.equalsIgnoreCase(ADTYPE_Premium))
		{
			ad = new Advertisement("D01",ADTYPE_Premium,House_Ad,"ad_journeyplanner",3,new java.util.Date(),"JourneyPlanner","http://www.transit-operator.example");
			defaultAdList.add(ad);
			ad = new Advertisement("D02",ADTYPE_Premium,House_Ad,"ad_myrapidrail",3,new java.util.Date(),"RailCard","http://www.transit-operator.example/rail-card");
			defaultAdList.add(ad);
			ad = new Advertisement("D03",ADTYPE_Premium,House_Ad,"ad_onecard",3,new java.util.Date(),"OneCard","http://www.transit-operator.example/tickets-fares/lrt-monorail");
			defaultAdList.add(ad);
		}
		else
		{
			ad = new Advertisement("D21",ADTYPE_Gold,House_Ad,"ad_journeyplanner",3,new java.util.Date(),"JourneyPlanner","http://www.transit-operator.example");
			defaultAdList.add(ad);
			ad = new Advertisement("D22",ADTYPE_Gold,House_Ad,"ad_myrapidrail",3,new java.util.Date(),"RailCard","http://www.transit-operator.example/rail-card");
			defaultAdList.add(ad);
			ad = new Advertisement("D23",ADTYPE_Gold,House_Ad,"ad_onecard",3,new java.util.Date(),"OneCard","http://www.transit-operator.example/tickets-fares/lrt-monorail");
			defaultAdList.add(ad);
			ad = new Advertisement("D24",ADTYPE_Gold,House_Ad,"ad_syrotor",3,new java.util.Date(),"FuelApp","http://www.fuel-app.example");
			defaultAdList.add(ad);
		}
		return defaultAdList;
	}
	
	
	/**
	 * Fetches up to 10 rich ads from the partner feed in the background and, on the UI thread,
	 * stores those whose images download and prunes stale stored ads.
	 */
	private class sendJSON_LoadBuzzCityBanners extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			// The only argument is the feed's base URL.
			if (args.length < 1)
				return "";//not enough arguments, just return blank
			
			
			// The device's http.agent string is sent with spaces removed, and the first
			// non-loopback address found is sent as the ip.
			String USER_AGENT = System.getProperty("http.agent"); 
			String IP_ADDRESS = this.getipAddress();
			
			if(IP_ADDRESS!=null){
			// An IPv6 address can carry a scope suffix such as "fe80::1%wlan0"; everything from
			// the "%" onwards is dropped, giving "fe80::1".
			int indexOfperstat = IP_ADDRESS.indexOf("%");
			
			// strip the scope suffix of an IPv6 address
			if (indexOfperstat >= 0)
				IP_ADDRESS =  IP_ADDRESS.substring(0, indexOfperstat);
			Log.d("formatedIpAddr", IP_ADDRESS);
			}
			
			
			USER_AGENT = USER_AGENT.replaceAll(" ", ""); 
			String BUZZ_CITY_LINK = "showads.php?partnerid=YOUR_PARTNER_ID&get=rich&ip="+IP_ADDRESS+"&ua="+USER_AGENT+"&limit=10&browser=app_android&v=3";
			String url = String.format("%s/%s", args[0],BUZZ_CITY_LINK);
			
			
			String buzz_city_response = "";
			Log.d("buzzcityURL", url);
			buzz_city_response = getResponse(url);
			
			return buzz_city_response;
		}
		
		@Override
		protected void onPostExecute(String result) {  
			try
			{	
				String ad_Type = "";
				// Cleared on the UI thread, so the next rotation step can start a refresh again.
				isBusyLoading = false;
				if (result.length() > 0)
				{
					// Parsing failures give an empty array, so nothing is stored or pruned for
					// them.
					Advertisement[] adList = parseJSON_LoadBannersResult(result);
					ArrayList<Advertisement> returnAds = new ArrayList<Advertisement>();
					for (int i = 0; i < adList.length; i++)
					{
						//update imagfule in local first if image available
						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
						
						final Advertisement ad = adList[i];
						Log.d("StartImageLoading", String.format("adType=%s adID=%s ImageUrl=%s",ad.get_adType(),ad.get_adID(),ad.get_imageURL()));
						ad_Type = ad.get_adType();
						returnAds.add(ad);
						ImageLoader imageLoader = ImageLoader.getInstance();
						// An ad is written to the database only after its image has downloaded, so
						// a stored ad always has an image in the cache. updateAdvertisement
						// returning 0 means no row was updated, and the ad is then inserted.
						imageLoader.loadImage(adList[i].get_imageURL(),options,new SimpleImageLoadingListener() {
			    	      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    	    	  if (dbh.updateAdvertisement(ad) == 0) 
			    	    	  {
			    	    		  //add to local
			    	    		  dbh.addAdvertisement(ad);
			    	    		  Log.i("added","added");
			    	    	  }

			    	      }
			    	    });
					}
					
					// The type used for pruning is that of the last parsed ad; every partner ad is
					// gold.
					if (premiumAdList != null && goldAdList != null)
						removeExpiredInactiveAds(returnAds, ad_Type);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Returns the first non-loopback address over all interfaces in enumeration order, which
		 * may be IPv4 or IPv6, or null if there is none or enumeration fails.
		 */
		public String getipAddress() {
			  try {
			   for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
			     en.hasMoreElements();) { 
			    NetworkInterface intf = en.nextElement();
			    for (Enumeration<InetAddress> enumIpAddr = 
			      intf.getInetAddresses();
			     enumIpAddr.hasMoreElements();) {
			     InetAddress inetAddress = enumIpAddr.nextElement();
			     if (!inetAddress.isLoopbackAddress()) {
			      String ipAddress = inetAddress.getHostAddress().toString();
			      Log.e("ip address", "" + ipAddress);
			      return ipAddress;
			     }
			    }
			   }
			  } catch (SocketException ex) {
			   Log.e("Socket exception in GetIP Address of Utilities", ex.toString());
			  }
			  return null;
			 }
		
		
		/**
		 * Performs a plain GET and returns the body with its lines joined without separators. A
		 * status other than 200, or a protocol or I/O failure, gives an empty string, which
		 * onPostExecute skips.
		 */
		private String getResponse(String url)
		{
			StringBuilder builder = new StringBuilder();
	        HttpClient client = new DefaultHttpClient();
	        HttpGet httpGet = new HttpGet(url);
	        Log.d("buzzurl", url);
	        try
	        {
	            HttpResponse response = client.execute(httpGet);
	            StatusLine statusLine = response.getStatusLine();
	            int statusCode = statusLine.getStatusCode();
	            if(statusCode == 200){
	                HttpEntity entity = response.getEntity();
	                InputStream content = entity.getContent();
	                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
	                String line;
	                while((line = reader.readLine()) != null){
	                    builder.append(line);
	                }
	            }
	            else
	            {
	                   Log.e("buzzcity", "Failed to download file"); 
	            }
	        } catch (ClientProtocolException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        } finally {
	            // Each request has its own client, so its connections are closed with it.
	            client.getConnectionManager().shutdown();
	        }
	        return builder.toString();
		}
		
		//JSON Node names
		private static final String TAG_LoadBannersResult = "error";
		private static final String TAG_BannerList = "data";
		private static final String TAG_PKID_banner = "cid";
		private static final String TAG_BannerType = "contentid";
		private static final String TAG_AdImageUrl = "url_img";
		private static final String TAG_AdRedirectUrl = "url_click";
		/**
		 * Reads each element of "data", then each object of its "campaign" array, into a non-house
		 * gold ad with a 5-second interval. "cid" becomes the ID, "contentid" the name, and
		 * "url_img" and "url_click" the image and redirect URLs.
		 */
		private Advertisement[] parseJSON_LoadBannersResult(String result)
		{
			ArrayList<Advertisement> advertisementList = new ArrayList<Advertisement>();
			try {
				JSONObject jObjResult = new JSONObject(result);
				String respCode = jObjResult.getString(TAG_LoadBannersResult);
				if (respCode.equalsIgnoreCase("null")) {
					JSONArray bannerArray = jObjResult.getJSONArray(TAG_BannerList);
					//loop all data
					for (int j = 0; j < bannerArray.length(); j++) {
						JSONArray campaignrArray = bannerArray.getJSONObject(j).getJSONArray("campaign");
						for(int k=0;k<campaignrArray.length();k++){
						 // A campaign with a missing field is left out; the others are still read.
						 try {
				 		   JSONObject campaingObj = campaignrArray.getJSONObject(k);
				 		   Advertisement ad = new Advertisement(campaingObj.getString(TAG_PKID_banner),
								ADTYPE_Gold, Non_House_Ad,
								campaingObj.getString(TAG_AdImageUrl),
								5, new java.util.Date(),
								campaingObj.getString(TAG_BannerType),
								campaingObj.getString(TAG_AdRedirectUrl));
						advertisementList.add(ad);
						 } catch (Exception e) {
							e.printStackTrace();
						 }
				 	   }
						
					
					}
				} else {
					Log.d("LoadBannersResult - %s", respCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return advertisementList.toArray(new Advertisement[0]);
		}
	}
	
	/**
	 * Fetches house banners of one type from the app's ad service. The result is stored and pruned
	 * in the same way as the partner feed's.
	 */
	private class sendJSON_LoadBanners extends AsyncTask<String, Void, String> {
		
		//JSON Node names
		private static final String TAG_LoadBannersResult = "LoadBannersResult";
		private static final String TAG_BannerList = "BannerList";
		private static final String TAG_PKID_banner = "PKID_banner";
		private static final String TAG_BannerType = "BannerType";
		private static final String TAG_AdImageUrl = "AdImageUrl";
		private static final String TAG_RotateInterval = "RotateInterval";
		private static final String TAG_BannerName = "BannerName";
		private static final String TAG_AdRedirectUrl = "AdRedirectUrl";

		@Override
		protected String doInBackground(String... args) {
			// Arguments are the service host and the ad type code.
			if (args.length < 2)
				return "";//not enough arguments, just return blank
			
			// Set on the background thread before the request, so a rotation step on the UI thread
			// skips starting another refresh until onPostExecute clears it.
			isBusyLoading = true;
			//1. create URL
			String sFunction = "/LoadBanners";
			String url;
			try {
				// URLEncoder encodes a space as "+", which is swapped for "%20" because the value
				// goes into a URL path segment.
				String bannerType = URLEncoder.encode(args[1], "utf-8");
				bannerType = bannerType.replace("+","%20");
				url = String.format("%s%s/%s", args[0],sFunction,bannerType);
			} catch (UnsupportedEncodingException e) 
			{
				url = String.format("%s%s/%s", args[0],sFunction,args[1]);
				e.printStackTrace();
			}
			Log.d("url", url);
			//data will use to hash
			String sData = String.format("%s/%s",sFunction,args[1]);
			
			//get data from web
			String sResult = HTTPConnection.getInstance()
					.getResponse(FragmentRoutesResult.class.toString(), 
							url, sData, 
							getResources().getString(R.string.key_hmac));
			
			// HTTPConnection receives the URL, the unencoded function path with the type and the
			// key_hmac resource.
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {  
			try
			{
				String ad_Type = "";
				// Cleared even when the result is empty, so a failed request never blocks later
				// refreshes.
				isBusyLoading = false;
				if (result.length() > 0)
				{
					// Parsed ads are collected in returnAdsId for pruning even if their images
					// fail to load, so a fetched ad whose row exists is not deleted.
					Advertisement[] adList = parseJSON_LoadBannersResult(result);
					ArrayList<Advertisement> returnAdsId = new ArrayList<Advertisement>();
					for (int i = 0; i < adList.length; i++)
					{
						//update imagfule in local first if image available
						DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();
						
						final Advertisement ad = adList[i];
						Log.d("StartImageLoading", String.format("adType=%s adID=%s ImageUrl=%s",ad.get_adType(),ad.get_adID(),ad.get_imageURL()));
						ad_Type = ad.get_adType();
						returnAdsId.add(ad);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.loadImage(adList[i].get_imageURL(),options,new SimpleImageLoadingListener() {
			    	      public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			    	    	  if (dbh.updateAdvertisement(ad) == 0) 
			    	    	  {
			    	    		  //add to local
			    	    		  dbh.addAdvertisement(ad);
			    	    	  }
			    	    	  
			    	      }
			    	    });
					}
					
					// The lists are checked for null because the constructor's fetches can in
					// principle finish before both lists exist.
					if (premiumAdList != null && goldAdList != null)
						removeExpiredInactiveAds(returnAdsId, ad_Type);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Each BannerList entry becomes a house ad. RotateInterval is read as a string and parsed
		 * to whole seconds, so an entry with a non-numeric interval is skipped like one with a
		 * missing field.
		 */
		private Advertisement[] parseJSON_LoadBannersResult(String result)
		{
			ArrayList<Advertisement> advertisementList = new ArrayList<Advertisement>();
			try {
				JSONObject jObjResult = new JSONObject(result);
				String respCode = jObjResult.getString(TAG_LoadBannersResult);
				if (respCode.equalsIgnoreCase("00")) {
					JSONArray bannerArray = jObjResult.getJSONArray(TAG_BannerList);
					//loop all data
					for (int j = 0; j < bannerArray.length(); j++) {
						// A banner with a missing or bad field is left out; the others are still read.
						try {
							JSONObject detailsObj = bannerArray.getJSONObject(j);
							Advertisement ad =  new Advertisement(detailsObj.getString(TAG_PKID_banner),
																	detailsObj.getString(TAG_BannerType),
																	House_Ad,
																	detailsObj.getString(TAG_AdImageUrl),
																	Integer.parseInt(detailsObj.getString(TAG_RotateInterval)),
																	new java.util.Date(),
																	detailsObj.getString(TAG_BannerName),
																	detailsObj.getString(TAG_AdRedirectUrl));
							advertisementList.add(ad);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.d("LoadBannersResult - %s", respCode);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return advertisementList.toArray(new Advertisement[0]);
		}
	}
	
	
	/**
	 * Deletes stored ads of the given type that the fetched list no longer contains. A stored ad
	 * is kept as soon as the scan meets a fetched ad from another owner or one with its owner and
	 * ID. Because each feed returns ads of one owner only, a refresh from one feed never deletes
	 * the other feed's ads. With stored house ads A and B and fetched house ads A and C, only B is
	 * deleted.
	 */
	private void removeExpiredInactiveAds (ArrayList<Advertisement> ads, String advType)
	{
		ArrayList<Advertisement> adList = dbh.getAdvertisementList(advType);
		for (int i=0; i<adList.size(); i++)
		{
			boolean found = false;
			String sadId = adList.get(i).get_adID();
			for (int j=0; j<ads.size(); j++){
				if(adList.get(i).get_adOwner().equals(ads.get(j).get_adOwner()))
				{
					if (sadId.equals(ads.get(j).get_adID()) && adList.get(i).get_adOwner().equals(ads.get(j).get_adOwner()))
					{
						found = true;
						break;
					}
				}
				else
				{
					found = true;
					break;
				}
			}
			if (!found) dbh.deleteExpiredInActiveAdvertisement(adList.get(i).get_adID());
		}
	}
	
	
	/**
	 * Reports a banner click in the background with three arguments: the service host, the device
	 * ID and the ad ID. It only logs the outcome.
	 */
	private class sendJSON_ClickOnBanner extends AsyncTask<String, Void, String> {
		//JSON Node names
		private static final String TAG_ClickOnBannerResult = "ClickOnBannerResult";
		
		@Override
		protected String doInBackground(String... args) {
			StringBuilder sbUrl = new StringBuilder();
			// With fewer than three arguments no request is sent and onPostExecute logs that no
			// data was received.
			if (args.length < 3)
				return "";//not enough arguments, just return blank
			
			//1. create URL
			String sFunction = "/ClickOnBanner";
			String url;
			try {
				// Dots in the device and ad IDs become commas before encoding, so "a.b" is sent as
				// "a,b"; the signed data string uses the IDs unchanged.
				String device_id = URLEncoder.encode(args[1].replace(".", ","), "utf-8");
				device_id = device_id.replace("+","%20");
				String adsID = URLEncoder.encode(args[2].replace(".", ","), "utf-8");
				adsID = adsID.replace("+","%20");
				url = String.format("%s%s/%s/%s", args[0],sFunction,
						device_id,adsID);
			} catch (UnsupportedEncodingException e) 
			{
				url = String.format("%s%s/%s/%s", args[0],sFunction,
						args[1],
						args[2]);
				e.printStackTrace();
			}
			//data will use to hash
			String sData = String.format("%s/%s/%s",
					sFunction,
					args[1],
					args[2]);
			
			//get data from web
			String sResult = HTTPConnection.getInstance()
					.getResponse(FragmentRoutesResult.class.toString(), 
							url, sData, 
							getResources().getString(R.string.key_hmac));
			
			return sResult;
		}

		@Override
		protected void onPostExecute(String result) {  
			try
			{
				// An empty result, from the argument check or from the request, is logged as an
				// error.
				if (result.length() > 0)
				{
					String respCode = parseJSON_ClickOnBannerResult(result);
					if (!respCode.equalsIgnoreCase("00"))
					{
						//log the error
						Log.d("parseJSON_ClickOnBannerResult", respCode);
					}
				}
				else
				{
					Log.e("sendJSON_ClickOnBanner", "No data received");
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		/**
		 * Returns the ClickOnBannerResult code, or "99" if the reply is not JSON or lacks that
		 * field, so onPostExecute logs it as a failure.
		 */
		private String parseJSON_ClickOnBannerResult(String result)
		{
			String respCode = "99";
			try {
				JSONObject jObjResult = new JSONObject(result);
				respCode = jObjResult.getString(TAG_ClickOnBannerResult);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return respCode;
		}
	}
}
