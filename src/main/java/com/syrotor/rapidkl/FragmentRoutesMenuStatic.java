/*
 * Shows a zoomable offline route map and logs a "Routes" screen view to Google Analytics when the
 * fragment is created. The map widget is built in onCreateView, added to the routes_map container
 * and given one layer, and then a touch listener is attached. The first touch on the map asks the
 * host ActionBarTabsPager to disable pager swiping over an area the size of the display, stored
 * under key "1". A static flag, shared by every instance, records whether the bus bar was asked to
 * show.
 */
package com.syrotor.rapidkl;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.ls.widgets.map.MapWidget;
import com.ls.widgets.map.config.OfflineMapConfig;
import com.ls.widgets.map.events.MapTouchedEvent;
import com.ls.widgets.map.interfaces.Layer;
import com.ls.widgets.map.interfaces.OnMapTouchListener;

import java.util.ArrayList;

public class FragmentRoutesMenuStatic extends BaseNestedFragment
{

	/**
	 * Key for this fragment's swipe-disabling area in the host activity; FragmentRoutesOpHours
	 * removes the same key "1" on resume, so the two values must stay equal.
	 */
	private static final String ID_SWIPEPAGE = "1";

	private MapWidget map;
	/**
	 * Id of the single layer created in onCreateView; resetScalableMapObject looks the layer up by
	 * this same id.
	 */
	private final static Integer LAYER1_ID = 0;
	
	private static View downloadBusBar;
	/**
	 * Static, so the flag outlives any one fragment instance and is read through the static
	 * isDisplayBusBar.
	 */
	private static boolean _displayedDownloadBusBar = false;
	
	private EasyTracker easyTracker = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        easyTracker = EasyTracker.getInstance(getActivity());
        
    	String screenName = "Routes";
    	easyTracker.set(Fields.SCREEN_NAME, screenName);    	
        // MapBuilder.createAppView() returns a Map of GA parameters that describe an application
        // screenview.
        easyTracker.send(MapBuilder.createAppView().build());
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_routes_menu_static, container, false);
		
		map = new MapWidget(savedInstanceState, v.getContext(), "rapidkl_lrtmap", 12);
		map.centerMap();
		
		OfflineMapConfig config = map.getConfig();
		config.setZoomBtnsVisible(false);
		config.setPinchZoomEnabled(true);
		config.setFlingEnabled(true);
		config.setMinZoomLevelLimit(10);
		config.setMaxZoomLevelLimit(13);
		config.setMapCenteringEnabled(true);
		// The map widget is built in code and placed into this container, not declared in the
		// layout.
		RelativeLayout v_map = (RelativeLayout) v.findViewById(R.id.routes_map);
		v_map.addView(map);
		
		map.createLayer(LAYER1_ID);
    	
    	// Must come after the map is created, because the listener is set on the map field.
    	initMapEventsListener();
     
		return v;
	}
    
	private void initMapEventsListener()
	{
        // Freezes the pager swipe once the map is touched
        map.setOnMapTouchListener(new OnMapTouchListener()
        {
			@Override
			public void onTouch(MapWidget mapWidget, MapTouchedEvent event)
			{
				setFreezePagerSwipe(true);
			}
        });
	}
 
	
	private void setFreezePagerSwipe(boolean toFreeze)
	{
		// True registers a swipe-disabling area with the host activity; false removes the area
		// stored under ID_SWIPEPAGE.
		if(toFreeze == true)
		{
			FragmentActivity activity = getActivity();
	    	
	    	if (activity instanceof ActionBarTabsPager)
	    	{
	    		ActionBarTabsPager myActivity = (ActionBarTabsPager) activity;
	    		
	    		// Check if there is any disable areas that are ON
	    		ArrayList<DataSwipeCoordinate> al = myActivity.getDisableSwipeArea(ID_SWIPEPAGE);
	    		
	    		// Adding an area only when none is stored under this key keeps repeated touches
	    		// from adding duplicates.
	    		if(al.size() == 0)
	    		{
	    			int w = 0, h = 0;
	    			// Display.getSize is used from Honeycomb on; older releases read the size from
	    			// DisplayMetrics instead.
	    			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
	    			{
	    			      Point size = new Point();
	    			      
	    			      try
	    			      {
		    			      WindowManager wm = (WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE);
		    			      Display d = wm.getDefaultDisplay();
		    			      d.getSize(size);
		    			      w = size.x;
		    			      h = size.y;
	    			      } catch (NoSuchMethodError e) {
	    			    	  Log.i("error", "it can't work");
	    			      }
	    			}
	    			else
	    			{
	    			    DisplayMetrics metrics = new DisplayMetrics();
	    			    WindowManager wm = (WindowManager) getView().getContext().getSystemService(Context.WINDOW_SERVICE);
	    			    wm.getDefaultDisplay().getMetrics(metrics);
	    			    w = metrics.widthPixels;
	    			    h = metrics.heightPixels;
	    			}
	    		
	    			// For example, a 720x1280 display gives the arguments "1", 0, 0, 720, 1280.
	    			DataSwipeCoordinate co = new DataSwipeCoordinate(ID_SWIPEPAGE, 0, 0, w, h);
	    			myActivity.addDisableSwipeArea(co);	    		
	    		}
	    	}
		}
		else
		{
			FragmentActivity activity = getActivity();
	    	
	    	if (activity instanceof ActionBarTabsPager)
	    	{
	    		((ActionBarTabsPager) activity).removeDisableSwipeArea(ID_SWIPEPAGE);
	    	}
		}
	}

	/**
	 * Returns true when an active network is connected; otherwise it shows an alert with a single
	 * OK button and returns false.
	 */
	private Boolean checkNetworkConnection() {
		ConnectivityManager connMgr = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		if (networkInfo != null && networkInfo.isConnected())
			return true;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("OK", null);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("Network Connection Error");
		builder.setMessage("Connection to server is failed, please check the network connection and try again.");
		builder.show();

		return false;
	}
	
	public static void displayBusBar()
	{
		// The static map has no bus bar; only the flag is set then.
		if (downloadBusBar != null)
			downloadBusBar.setVisibility(View.VISIBLE);
		// The flag is set even when no bar view exists, so isDisplayBusBar reports true from then
		// on.
		_displayedDownloadBusBar = true;
	}
	
	public static boolean isDisplayBusBar()
	{
		return _displayedDownloadBusBar;		
	}
	
	/**
	 * Needs onCreateView to have run first, because map and its layer are created there;
	 * invalidate redraws the map once the layer's objects are cleared.
	 */
	private void resetScalableMapObject()
	{
		Log.d("resetScalableMapObject", "======================= START ====================");
        
    	Layer layer = map.getLayerById(LAYER1_ID);
    	layer.clearAll();
        
        map.invalidate();
	}
}
