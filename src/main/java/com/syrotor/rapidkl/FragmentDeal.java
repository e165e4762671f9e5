/*
 * Shows one web page in a WebView with pull-to-refresh, and logs a screen view and link clicks to
 * Google Analytics. When online at view creation, the page starts loading at once, but the swipe
 * layout stays hidden behind a progress bar for 5000 ms before it is shown and reloaded. Link taps
 * ending in "deals.aspx" stay in the WebView; any other link opens in an external browser while
 * the WebView reloads the start page. When offline, an offline panel is shown, and its refresh
 * button reruns view setup once a network is connected. isConnectingToInternet is the connectivity
 * check used throughout.
 */
package com.syrotor.rapidkl;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class FragmentDeal extends BaseNestedFragment implements SwipeRefreshLayout.OnRefreshListener {
	SwipeRefreshLayout mSwipeRefreshLayout;
	ProgressBar mProgressBar;
	WebView wv;
	private EasyTracker easyTracker = null;
	private String screenName = "SNS Deals";
	private RelativeLayout category_no_connection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Google Analytics
		easyTracker = EasyTracker.getInstance(getActivity()); 
		// "&cd" sets the screen name on the tracker, so the app-view hit sent next carries it.
		easyTracker.set("&cd", screenName);
		easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				View v =  inflater.inflate(R.layout.fragment_deal, container, false);
				
				wv = (WebView) v.findViewById(R.id.webPage);
				wv.getSettings().setJavaScriptEnabled(true);

				mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.container);
		        mSwipeRefreshLayout.setOnRefreshListener(this);
		        
		        category_no_connection = (RelativeLayout) v.findViewById(R.id.no_connection);
				category_no_connection.setVisibility(View.GONE);
				
		        // Hidden until the delayed runnable in onViewCreated, or for good if offline at
		        // creation.
		        mSwipeRefreshLayout.setVisibility(View.GONE);
		        
				// Loading starts while the layout is still hidden; the page is loaded again after
				// the delay.
				wv.loadUrl(getString(R.string.url_sns));
				
				mProgressBar = (ProgressBar) v.findViewById(R.id.snsStatus);
				mProgressBar.setVisibility(View.VISIBLE);
				return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Connectivity is checked when the view is created, and again by the offline panel's
		// refresh button. The link handling is wired only when online.
		if(isConnectingToInternet()){

		    // Created on the main thread, so the runnable runs there and may touch the views.
		    Handler mHand = new Handler();    
		    mHand.postDelayed(new Runnable(){
		        public void run() {
		            // The user may have left the screen within the 5000 ms.
		            if (!isAdded()) return;
		            mProgressBar.setVisibility(View.GONE);
					wv.loadUrl(getString(R.string.url_sns)); 
					mSwipeRefreshLayout.setVisibility(View.VISIBLE);
					Log.d("trhead", "second");
		        }
		     }, 5000L); 
			category_no_connection.setVisibility(View.GONE);
			// The link handler is only installed in the online branch; an offline start installs
			// it when the refresh button reruns this method.
			wv.setWebViewClient(new WebViewClient() {
	
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						easyTracker.send(MapBuilder
		                        .createEvent("SNS Deal", // Event category (required) 
		                                     "SNS Deal Website Click",   // Event action (required)
		                                     "SNS Deal Website",  // Event label
		                                     null)            // Event value
		                        .build()
		                    );
						// The last ten characters are taken as the page name. For "x/Deals.aspx",
						// sys_path is "x/" and page_name is "Deals.aspx", which matches. For a URL
						// shorter than ten characters, sys_path is empty and page_name is the
						// whole URL.
						String sys_path = url.substring(0, Math.max(0, url.length() - 10));
						String page_name = url.substring(sys_path.length(), url.length());
						if((page_name.toLowerCase()).equals("deals.aspx"))
		                {       
							// deals page stays in the WebView
		                    view.loadUrl(sys_path + page_name);
						}else{
							// other links open in the browser
				            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				                    Uri.parse(url));
				            // The first argument is the event action; the second, a tracking note,
				            // follows. Any link other than the deals page is handed to whichever
				            // app handles ACTION_VIEW for it.
				            startActivity(browserIntent);
				            // The WebView goes back to the SNS page.
				            wv.loadUrl(getString(R.string.url_sns)); // reset the url
						}                        
		                // Returning true stops the WebView from loading the link itself.
		                return true;
					}
					
			});
			// In this branch the button only shows or hides the offline panel; it does not reload
			// the page.
			ImageButton btnRefresh = (ImageButton) getView().findViewById(R.id.btnRefreshConnection);
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(isConnectingToInternet()){
						category_no_connection.setVisibility(View.GONE);
					}else{
						category_no_connection.setVisibility(View.VISIBLE);
					}
				}
			});			
			
			
			
		}else{
			mProgressBar.setVisibility(View.GONE);
			category_no_connection.setVisibility(View.VISIBLE);
			mSwipeRefreshLayout.setVisibility(View.GONE);
			// The refresh button sets the page up again once a network is back.
			getView().findViewById(R.id.btnRefreshConnection).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isConnectingToInternet()){
						mProgressBar.setVisibility(View.VISIBLE);
						// Reruns the whole setup, which posts another delayed reveal and installs
						// the link handler.
						onViewCreated(getView(), null);
					}
				}
			});
		}
		
	}

	@Override
	public void onRefresh() {

	    Handler mHand = new Handler();    
	    // The spinner stops after a fixed 3000 ms, whether or not the page has finished loading.
	    mHand.postDelayed(new Runnable(){
	        public void run() {
	            mSwipeRefreshLayout.setRefreshing(false);
	            Log.d("trhead", "second");
	        }
	     }, 3000L);
		
		if(isConnectingToInternet()){
			wv.loadUrl(getString(R.string.url_sns));  
			category_no_connection.setVisibility(View.GONE);
		}else{
			category_no_connection.setVisibility(View.VISIBLE);
		}
		
	}

	
  public boolean isConnectingToInternet(){
       // Needs the fragment to be attached, since it goes through getActivity().
       ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) 
         {
             NetworkInfo[] info = connectivity.getAllNetworkInfo();
             if (info != null) 
                 for (int i = 0; i < info.length; i++) 
                     if (info[i].getState() == NetworkInfo.State.CONNECTED)
                     {
                         // Returns on the first connected network of any type; a null manager or
                         // array, or no connected network, gives false.
                         return true;
                     }
             }
          return false;
    }  
}
