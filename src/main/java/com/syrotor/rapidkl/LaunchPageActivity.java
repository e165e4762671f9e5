package com.syrotor.rapidkl;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.Window;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.util.HTTPConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Splash screen. After SPLASH_TIME_OUT milliseconds it seeds the database, starts the bus data
 * check and the usage report, then opens ActionBarTabsPager and finishes.
 */
public class LaunchPageActivity extends Activity {

	// Set the duration of the splash screen
	
	private static int SPLASH_TIME_OUT = 500;

	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        // requestWindowFeature must be called before setContentView; calling it afterwards
	        // throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        setContentView(R.layout.activity_launch_page);

	        // The Handler is created on the main thread, so run() executes there after 500 ms, and
	        // the database seeding in it blocks the UI until it finishes.
	        new Handler().postDelayed(new Runnable() {

	                @Override
	                public void run() {

	                        // This method will be executed once the timer is over
	                	
	                	// Initialise default data
	                	Context context = getApplicationContext();
	            		DatabaseHandler dbh = new DatabaseHandler(context);
	            		dbh.initDefaultData();
	            		
	            		// User's account
                        String DeviceName = "-";
                        // The name of the first Google account, if there is one, becomes the
                        // reported user name; with no accounts it stays "-".
                        Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");

                		// Device ID
            			String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
            			// ANDROID_ID can be null on some devices, so the telephony device ID is
            			// read instead.
            			if (android_id == null) {
            				// User device ID (in case not found from Android ID)
            				TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            				android_id = telephonyManager.getDeviceId();
            			}

                		String mobilePlatform = "Android";
                		// "-" fills any field that cannot be read, so no path segment in the
                		// report URL is empty.
                		String VersionNo = "-";
                        try {
                                VersionNo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                             } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                             }
                        
                        // Username
                        if (accounts.length > 0) {
                        	// User's username
                        	DeviceName = accounts[0].name;
                        }

                        // Application
            			String AppName = getString(R.string.app_name);

            			// Mobile model
            			String Model = Build.MANUFACTURER + " " + Build.MODEL;

            			// MobileOSVersion
                        String MobileOSVersion = Build.VERSION.RELEASE;

                        // Check the bus data for updates
                        new CheckDownloadBuses(context, dbh.getBusVersion());

                        // Click on app monitoring
                        new sendJSON_ClickOnApp().execute(getResources().getString(R.string.url_ep_host), 
                        								  android_id,
                						  				  AppName,
                						  				  mobilePlatform,
                						  				  VersionNo,
                						  				  DeviceName,
                						  				  Model,
                						  				  MobileOSVersion);

	                	
	                	// Make a call to ActionBarTabsPager
	                	Intent i = new Intent(LaunchPageActivity.this, ActionBarTabsPager.class);
	                	// finish() after startActivity, so Back from the tabs screen leaves the
	                	// app instead of returning to the splash.
	                	startActivity(i);
	                	
	                	// close this activity
	                	finish();

	                }
	        }, SPLASH_TIME_OUT);
	        
	    }
	  
	    @Override
	    protected void onResume() {
	        super.onResume();
	        
	    }

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.launch_page, menu);
			return true;
		}

				
		/**
		 * Send click on app log to the server
		 *
		 */
		private class sendJSON_ClickOnApp extends AsyncTask<String, Void, String> {
			
			private static final String TAG_ClickOnAppResult = "ClickOnAppResult";
			
			@Override
			 protected String doInBackground(String... params) {
	            
				String data = "";
				
				/*
	             * params[0] = URL Host Name
	             * params[1] = Device ID
	             * params[2] = App name
	             * params[3] = Mobile platform
	             * params[4] = App version
	             * params[5] = User name
	             * params[6] = Mobile model
	             * params[7] = Mobile OS version
	             */
				
				// Check parameters
				if (params.length < 8) {
					// Every value up to params[7] is indexed below; with fewer values an empty
					// result is returned, and onPostExecute logs it as "No data received".
					return data;
				}
				
				// Replace . with , in all parameters except the host
				for(int i = 1; i < params.length; i++) {
					// This runs before either path is built, so the signed path and the sent path
					// carry the same values; for example, version "1.2.3" is sent as "1,2,3".
					params[i] = params[i].replace(".", ",");
				}
				
				// Construct data
				String que = String.format("%s%s/%s/%s/%s/%s/%s/%s/%s",
						params[0],
						"/ClickOnApp",
						params[1],
						params[2],
						params[3],
						params[4],
						params[5],
						params[6],
						params[7]);										//url string, data for security check
				
				// For hashed string, do not encode url string
				String sQue = "/ClickOnApp" + "/" +
				 			  params[1] + "/" +
				 			  params[2] + "/" +
				 			  params[3] + "/" +
				 			  params[4] + "/" +
				 			  params[5] + "/" +
				 			  params[6]	+ "/" +
				 			  params[7];
				
				// Encode unicode field params
			    String queEncode = que;
				// If encoding throws, queEncode keeps the unencoded que built above. The host in
				// params[0] is left as it is because it already holds URL syntax.
				try {
					String s0, s1, s2, s3, s4, s5, s6, s7;
					s0 = params[0];
					// URLEncoder writes a space as '+', which is form encoding; it is turned into
					// %20 so the value is valid in a path segment. For example, "Model X 1"
					// becomes "Model%20X%201".
					s1 = URLEncoder.encode(params[1], "utf-8").replace("+", "%20");
					s2 = URLEncoder.encode(params[2], "utf-8").replace("+", "%20");
					s3 = URLEncoder.encode(params[3], "utf-8").replace("+", "%20");
					s4 = URLEncoder.encode(params[4], "utf-8").replace("+", "%20");
					s5 = URLEncoder.encode(params[5], "utf-8").replace("+", "%20");
					s6 = URLEncoder.encode(params[6], "utf-8").replace("+", "%20");
					s7 = URLEncoder.encode(params[7], "utf-8").replace("+", "%20");
					
					queEncode = String.format("%s%s/%s/%s/%s/%s/%s/%s/%s",
							s0,
	 						"/ClickOnApp", 
	 						s1,
							s2,
							s3,
							s4,
							s5,
							s6,
							s7);
					
					Log.d("sendJSON_ClickOnApp", queEncode);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				 
				// Send the request
				data = HTTPConnection.getInstance().getResponse(FragmentRoutesResult.class.toString(), queEncode, sQue, getResources().getString(R.string.key_hmac));
				
				return data;
			}
			
			@Override
			protected void onPostExecute(String result) {
				
				try {
						// Only a non-empty response is parsed. A null result, or any other
						// exception here, is caught below and only printed.
						if (result.length() > 0) {
							
							// Receive ResponseCode
							String respCode = parseJSON_ClickOnAppResult(result);

							// Failed to send report to server, log it
				            if (!respCode.equalsIgnoreCase("00")) {
				            	// "00" means success. Any other code, including the "99" parse
				            	// fallback, is only logged and never retried.
				            	Log.d("parseJSON_ClickOnAppResult", respCode);
				            }

						}
						else {
							
						    // If no data received
							Log.e("sendJSON_ClickOnApp", "No data received");
							
						}
				} catch (Exception e) {
		    		e.printStackTrace();
				}
	    	}
			
			/**
			 * Parse the responses received from ClickOnApp function 
			 * @param jsonData The messages received from ClickOnApp function
			 * @return the ClickOnAppResult code, or 99 if it could not be read
			 */
			private String parseJSON_ClickOnAppResult(String jsonData) {
				
				// "99" is returned when the body is not JSON or has no ClickOnAppResult field, so
				// a parse failure reads as a non-success code.
				String respCode = "99";
				
				try {
					JSONObject responseObj = new JSONObject(jsonData);
	    	    	
					// Get ClickOnAppResult
					respCode = responseObj.getString(TAG_ClickOnAppResult);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    		
				return respCode;
			}
		   
		}

	  
}
