/*
 * Shows the current service status of several transit lines in one tab and reports screen views
 * and taps to Google Analytics. When the view is created, and again on each Refresh tap, the
 * fragment checks connectivity, shows a progress bar and starts an AsyncTask that fetches the
 * notification reply over HTTP. The task parses a JSON list of line code and message pairs, writes
 * each message into the matching TextView and stamps a last-update time. Tapping a status text
 * opens a dialog with that text in full. The tracker is created in onCreate and is then shared by
 * the lifecycle hooks and every click handler.
 */
package com.syrotor.rapidkl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.util.HTTPConnection;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lifecycle order matters here: onCreate sets easyTracker before onStart and the click handlers
 * use it, and onViewCreated sets mProgressBar before any task or Refresh tap can touch it.
 */
public class FragmentTabRailStatus extends BaseNestedFragment {

	DatabaseHandler checkDownLoadBuses;
	public ProgressDialog progressBar;
	/**
	 * Shown while a fetch runs and hidden in onPostExecute; it is looked up through the activity's
	 * view hierarchy, not the fragment's own view.
	 */
	private ProgressBar mProgressBar;	
	/**
	 * Stays null until onCreate, so every use below relies on onCreate having run first.
	 */
	private EasyTracker easyTracker = null;
	
	/**
	 * The bundle is stored with setArguments, so the platform can pass it back when it recreates
	 * the fragment.
	 */
	public static FragmentTabRailStatus newInstance(Bundle arguments) {
		FragmentTabRailStatus f = new FragmentTabRailStatus();        
        f.setArguments(arguments);
        return f;
    }
	
	public void onCreate(Bundle savedInstanceState) { 
		 super.onCreate(savedInstanceState); 		 
		 easyTracker = EasyTracker.getInstance(getActivity());		
		 // The screen name is set before the app-view hit is sent, so that hit and later hits
		 // carry "Service Status".
		 easyTracker.set("&cd","Service Status");
		 
		 easyTracker.send(MapBuilder.createAppView().build());
	}
	
	@Override
	public void onStart() {
	  super.onStart();
	  // Paired with activityStop in onStop, so the tracker sees this screen start and stop with
	  // the fragment.
	  easyTracker.activityStart(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {	
		View v = inflater.inflate(R.layout.activity_rail_status, container, false);
		// Listeners are wired on the freshly inflated view, before it is returned and attached.
		setListenerForButtons(v);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mProgressBar = (ProgressBar) getActivity().findViewById(R.id.progressBarRailStatus);
		// Hidden first, so it only appears when a fetch actually starts.
		mProgressBar.setVisibility(View.GONE);
		// checkNetworkConnection shows its own error dialog when offline, so here a false result
		// just skips the fetch.
		Boolean isConnected = checkNetworkConnection();
		if (isConnected){
			mProgressBar.setVisibility(View.VISIBLE);
    		mProgressBar.bringToFront();		
			// The host and HMAC key are read from string resources on the UI thread while the
			// fragment is attached, and reach doInBackground as urls[0] and urls[1].
			new readJSON_RailStatus().execute(getString(R.string.url_ep_host), getString(R.string.key_hmac));
		}
	}
	
	private void setListenerForButtons(View v){
		TextView txtKjStatus = (TextView) v.findViewById(R.id.txtKjStatus);		
	    txtKjStatus.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Activity parentAct = getActivity();
	    		// The text is read when the tap happens, so the dialog shows the last fetched
	    		// message, or the layout's initial text if no fetch has filled it yet.
	    		TextView txtKJ = (TextView) parentAct.findViewById(R.id.txtKjStatus);	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(parentAct);
	    		builder.setPositiveButton("OK", null);
	    		builder.setTitle("Kelana Jaya Line Status");
	    		builder.setMessage(txtKJ.getText());
	    		builder.show();
	    		
	    		easyTracker.send(MapBuilder
	        		    .createEvent("Service Status Tab",     // Event category (required)
	        		                 "Kelana Jaya Line Status Click",  // Event action (required)
	        		                 "Kelana Jaya Line Status",   // Event label
	        		                 null)            // Event value
	        		    .build());
	    	}
	    });
	    
	    TextView txtAgStatus = (TextView) v.findViewById(R.id.txtAgStatus);		
	    txtAgStatus.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Activity parentAct = getActivity();
	    		TextView txtAg = (TextView) parentAct.findViewById(R.id.txtAgStatus);	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(parentAct);
	    		builder.setPositiveButton("OK", null);
	    		builder.setTitle("Ampang Line Status");
	    		builder.setMessage(txtAg.getText());
	    		builder.show();
	    		
	    		easyTracker.send(MapBuilder
	        		    .createEvent("Service Status Tab",     // Event category (required)
	        		                 "Ampang Line Status Click",  // Event action (required)
	        		                 "Ampang Line Status",   // Event label
	        		                 null)            // Event value
	        		    .build());
	    	}
	    });
	    
	    TextView txtMrStatus = (TextView) v.findViewById(R.id.txtMrStatus);		
	    txtMrStatus.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Activity parentAct = getActivity();
	    		TextView txtMr = (TextView) parentAct.findViewById(R.id.txtMrStatus);	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(parentAct);
	    		builder.setPositiveButton("OK", null);
	    		builder.setTitle("Monorail Line Status");
	    		builder.setMessage(txtMr.getText());
	    		builder.show();
	    		
	    		easyTracker.send(MapBuilder
	        		    .createEvent("Service Status Tab",     // Event category (required)
	        		                 "Monorail Line Status Click",  // Event action (required)
	        		                 "Monorail Line Status",   // Event label
	        		                 null)            // Event value
	        		    .build());
	    	}
	    });
	    
	    TextView txtBsStatus = (TextView) v.findViewById(R.id.txtBsStatus);		
	    txtBsStatus.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Activity parentAct = getActivity();
	    		TextView txtBs = (TextView) parentAct.findViewById(R.id.txtBsStatus);	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(parentAct);
	    		builder.setPositiveButton("OK", null);
	    		builder.setTitle("Bus Status");
	    		builder.setMessage(txtBs.getText());
	    		builder.show();
	    		
	    		easyTracker.send(MapBuilder
	        		    .createEvent("Service Status Tab",     // Event category (required)
	        		                 "Bus Status Click",  // Event action (required)
	        		                 "Bus Status",   // Event label
	        		                 null)            // Event value
	        		    .build());
	    	}
	    });
	    
	    TextView txtBrtStatus = (TextView) v.findViewById(R.id.txtBrtStatus);		
	    txtBrtStatus.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		Activity parentAct = getActivity();
	    		TextView txtBrt = (TextView) parentAct.findViewById(R.id.txtBrtStatus);	    		
	    		AlertDialog.Builder builder = new AlertDialog.Builder(parentAct);
	    		builder.setPositiveButton("OK", null);
	    		builder.setTitle("Bus Rapid Transit Status");
	    		builder.setMessage(txtBrt.getText());
	    		builder.show();
	    		
	    		
	    		easyTracker.send(MapBuilder
	        		    .createEvent("Service Status Tab",     // Event category (required)
	        		                 "Bus Rapid Transit Status Click",  // Event action (required)
	        		                 "Bus Rapid Transit Status",   // Event label
	        		                 null)            // Event value
	        		    .build());
	    	}
	    });
	    
	    final Button btnRefresh = (Button) v.findViewById(R.id.btnRefresh);
	    btnRefresh.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	// Same steps as onViewCreated; each tap that passes the check starts a separate
		    	// task.
		    	Boolean isConnected = checkNetworkConnection();
	    		if (isConnected){
	    			mProgressBar.setVisibility(View.VISIBLE);
	        		mProgressBar.bringToFront();		
	    			new readJSON_RailStatus().execute(getString(R.string.url_ep_host), getString(R.string.key_hmac));
	    		}
	    		
	    		// Sent whether or not the device is online, so the Refresh count includes taps
	    		// made while offline.
	    		easyTracker.send(MapBuilder
	        		    .createEvent("Service Status Tab",                     // Event category (required)
	        		                 "Refresh Click",  // Event action (required)
	        		                 "btnRefresh",               // Event label
	        		                 null)            // Event value
	        		    .build());
		    }
	    });
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected; a missing
	 * network (null info) and a disconnected one both show the alert and return false.
	 */
	private Boolean checkNetworkConnection(){
		ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		Boolean b;
	    if (networkInfo != null && networkInfo.isConnected()) {
	    	b = true;		        
	    }else{
	    	 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    	 builder.setPositiveButton("OK", null);
	    	 builder.setIcon(android.R.drawable.ic_dialog_alert);
	    	 builder.setTitle("Network Connection Error");
	    	 builder.setMessage("Connection to server is failed, please check the network connection and try again.");
	    	 builder.show();
	    	 b = false;
	    }
	    
	    return b;
	}
	
	@Override
	public void onStop() {
	  super.onStop();
	  easyTracker.activityStop(getActivity()); 
	}

	/**
	 * Takes the host URL and the HMAC key, read while the fragment is attached, as its arguments
	 * and returns the raw response body. onPostExecute parses that body into the per-line status
	 * views.
	 */
	private class readJSON_RailStatus extends AsyncTask<String, Void, String> {
		
		/**
		 * JSON keys of the reply: a result code under ReadNotificationResult and an array under
		 * oNotificationList whose items each hold a Line code and a Message.
		 */
		private static final String TAG_NotificationList = "oNotificationList";					
		private static final String TAG_Line = "Line";
		private static final String TAG_Message = "Message";
		private static final String TAG_ReadNotificationResult = "ReadNotificationResult";
		
		@Override
		protected String doInBackground(String... urls) {							
			String sFunction = "/ReadNotification";
						
			// With a host value H this builds H/ReadNotification; the host is expected to carry no
			// trailing slash, or the path would gain a double slash.
			String url = String.format("%s%s", urls[0], sFunction);
			// The function path alone is the data handed to getResponse along with the key in
			// urls[1].
			String sData = String.format("%s",sFunction); 
						
			return HTTPConnection.getInstance().getResponse(FragmentRoutesResult.class.toString(), 
					url, sData, urls[1]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread, which is why the views are written from here and not
			// from doInBackground. The bar goes away whatever the reply holds.
			mProgressBar.setVisibility(View.GONE);
			try {								
				parseJSON_RailStatusResult(result);
			} catch (Exception e) {				
				e.printStackTrace();
			}
		}
		
		private void parseJSON_RailStatusResult(String result){
			try{
				// An empty reply is skipped with no change to the views; a null reply throws here
				// and is caught and printed below.
				if(result.length()>0){
					JSONObject jObjResult = new JSONObject(result);
					
					// Only the result code "00" fills the views. Any other code leaves the status
					// texts and the timestamp unchanged.
					if(jObjResult.getString(TAG_ReadNotificationResult).equalsIgnoreCase("00"))
					{														
						JSONArray jArray = jObjResult.getJSONArray(TAG_NotificationList);
						
						// Items are applied in array order, so if two items share a line code the
						// later message is the one left on screen.
						for(int i=0;i<jArray.length();i++) {
							JSONObject jObj = jArray.getJSONObject(i);						
							writeLayoutRailStatus(jObj.getString(TAG_Line),jObj.getString(TAG_Message));
						}				
					}					
				}
			}catch(Exception e){
				e.printStackTrace();
			}			
		}
		
		/**
		 * Matching on the line code ignores case, so "kj" and "KJ" both fill the Kelana Jaya view.
		 */
		private void writeLayoutRailStatus(String line,String message){
			Activity parentAct = getActivity();
			
			// A code that matches none of the five branches changes no status text, but it still
			// refreshes the timestamp below.
			if(line.equalsIgnoreCase("KJ")){
				TextView txtKJ = (TextView) parentAct.findViewById(R.id.txtKjStatus);
				txtKJ.setText(message);				
			}else if(line.equalsIgnoreCase("AG")){
				TextView txtAG = (TextView) parentAct.findViewById(R.id.txtAgStatus);
				txtAG.setText(message);
			}else if(line.equalsIgnoreCase("MR")){
				TextView txtMR = (TextView) parentAct.findViewById(R.id.txtMrStatus);
				txtMR.setText(message);
			}else if(line.equalsIgnoreCase("BUS")){
				TextView txtBS = (TextView) parentAct.findViewById(R.id.txtBsStatus);
				txtBS.setText(message);
			}else if(line.equalsIgnoreCase("BRT")){
				TextView txtBRT = (TextView) parentAct.findViewById(R.id.txtBrtStatus);
				txtBRT.setText(message);
			}
			
			// This runs once per list item, so the time shown is the one taken for the last item;
			// an empty list leaves the previous timestamp in place.
			TextView txtLastUpdate = (TextView) parentAct.findViewById(R.id.txtLastUpdate);
			Date now	= new Date();
			// The pattern gives day-month-year with a 12-hour clock and an AM/PM marker, using the
			// device's local time.
			String sNow	= DateFormat.format("dd-MM-yyyy hh:mm:ss aa", now).toString();
			txtLastUpdate.setText("Updated "+sNow);
		}
	}	
}
