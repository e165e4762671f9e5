/*
 * Shows the journey plan between two stations. It takes the origin and destination from the
 * launching intent or from saved state, and fetches the plan over HTTP in a background task when a
 * network is connected. The result then passes through parseJSON_LoadRoutesPlanResult, which turns
 * the JSON into one entry per leg plus a closing summary entry. GetDataAdapterRoutesResult expands
 * those entries into station, walk, interchange and fare cells for the list. The adapter field
 * stays null until that list is built, and each failure path shows an alert whose OK button pops
 * the back stack.
 */
package com.syrotor.rapidkl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrotor.rapidkl.database.Station;
import com.syrotor.rapidkl.util.HTTPConnection;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRoutesResult extends BaseNestedFragment {
	 
	private ListView detailsListView;
	private ProgressBar mProgressBar;

	/**
	 * Origin and destination, saved in onSaveInstanceState so a recreated fragment can send the
	 * request again without the intent.
	 */
	private Station fromStation;
	private Station toStation;
	
	/**
	 * Stays null until onPostExecute builds the list, so the scroll listener must check it first.
	 */
	private AdapterListRowRoutesResult adapter = null;
	
	// Google Analytic
	private EasyTracker easyTracker = null;
	
 	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	
        String tabName = "Journey Planner";
        // The screen name field "&cd" is set on the tracker before the app view hit is sent, so
        // the hit is attributed to this screen.
        easyTracker = EasyTracker.getInstance(this.getActivity());
        easyTracker.set("&cd", tabName);
		easyTracker.send(MapBuilder.createAppView().build());
		
	}
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_routes_result, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		

		// The progress bar is looked up in the activity's view hierarchy, not in this fragment's
		// view, and stays hidden until a request is sent.
		mProgressBar = (ProgressBar) getActivity().findViewById(R.id.progressBarRoutesResult);
		mProgressBar.setVisibility(View.GONE);
		
		detailsListView = (ListView)getView().findViewById(R.id.routesResultList);
		TextView txtRouteRequest = (TextView) getView().findViewById(R.id.txtRoutesRequest);
			
		// A fresh start takes the stations from the launching intent and fills the header. A
		// recreation only restores the stations from saved state and does not rewrite the header
		// here.
		if (savedInstanceState == null) {
			try {
				
				// Any exception in this block, such as a missing "routesResult" bundle, is logged
				// and leaves the stations unset.
				Bundle routesBundle = getActivity().getIntent().getBundleExtra("routesResult");
				
				fromStation =  (Station)routesBundle.getSerializable("fromStation");
				toStation = (Station)routesBundle.getSerializable("toStation");
	
				// The station names are placed into HTML markup and rendered through
				// Html.fromHtml, so each one shows bold and coloured.
				txtRouteRequest.setText(Html.fromHtml(String.format("From <b><font color='#005DAA'>%s</font></b> To <b><font color='#005DAA'>%s</font></b>", fromStation.get_stationName(), toStation.get_stationName())));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
            fromStation =  (Station)savedInstanceState.getSerializable("fromStation");
            toStation = (Station)savedInstanceState.getSerializable("toStation");
		}

		// The request is sent only when a network is connected; otherwise checkNetworkConnection
		// has already shown an alert that leads back. The result list is not saved, so the request
		// is sent again after every recreation.
		if (checkNetworkConnection()) {
			mProgressBar.setVisibility(View.VISIBLE);
			mProgressBar.bringToFront();
			// The parameters are the host URL, the origin code and the destination code, in the
			// order doInBackground reads them.
			new sendJSON_RoutePlan().execute(getString(R.string.url_ep_host), fromStation.get_stationCode(), toStation.get_stationCode());
		}
		
		// Each scroll event and each scroll state change tells the adapter its data changed, so
		// the list rebinds its visible rows. Nothing happens before the adapter exists.
		detailsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (adapter != null)
					adapter.notifyDataSetChanged();				
			}
		});
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);		
		
		// These keys must match the ones read back in onActivityCreated.
		outState.putSerializable("fromStation", fromStation);
		outState.putSerializable("toStation", toStation);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		  
		FragmentActivity containerActivity = getActivity();
		
		// Only an ActionBarTabsPager host has swipe areas, and the area keyed "1" is cleared each
		// time this fragment resumes.
		if (containerActivity instanceof ActionBarTabsPager)
		{
			ActionBarTabsPager actionContainer = (ActionBarTabsPager)containerActivity;
			actionContainer.removeDisableSwipeArea("1");
		}		
	}
	
	/**
	 * Returns true when the active network reports itself connected. Otherwise it shows an alert
	 * and returns false, and the alert's OK button pops the fragment back stack, leaving this
	 * screen.
	 */
	private Boolean checkNetworkConnection() {
        ConnectivityManager connMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // fetch data
            return true;
        } else {
            // display error         	
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 		            public void onClick(DialogInterface dialog, int id) {
 		            	FragmentManager fm = getFragmentManager();
 		            	// The fragment may already be detached when OK is pressed, so the manager
 		            	// can be null.
 		            	if (fm != null) {
 		            		fm.popBackStack();
 		            	}
 		            }
 		        });
		        builder.setIcon(android.R.drawable.ic_dialog_alert);
	        	builder.setTitle("Network Connection Error");	        	
		        builder.setMessage("Connection to server is failed, please check the network connection and try again.");
		        builder.show();
         	
		        return false;
        }    	
    } 
	
	/**
	 * The request runs off the UI thread. onPostExecute then runs on the UI thread, where it
	 * parses the result, sets the adapter field and fills the list view.
	 */
	private class sendJSON_RoutePlan extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String...params) {
			// An empty string tells onPostExecute the request failed, and it shows the download
			// error alert.
			if (params.length < 3)
				return "";
			
			String url;
			String sData;
			
			String sFunction = "/LoadRoutePlanAdv";
			try {
				
				// URLEncoder encodes a space as "+", which is replaced with "%20" so the codes are
				// valid path segments; for example "AG1 PH1 ST1" becomes "AG1%20PH1%20ST1".
				String from = URLEncoder.encode(params[1], "utf-8").replace("+", "%20");
				String to = URLEncoder.encode(params[2], "utf-8").replace("+", "%20");		
				url = String.format("%s%s/%s/%s", params[0], sFunction, from, to);
				
			} catch (UnsupportedEncodingException e) {
				// If UTF-8 encoding is unavailable, the raw codes go into the URL unencoded.
				url = String.format("%s%s/%s/%s", params[0], sFunction, params[1], params[2]);
				e.printStackTrace();
			}
			
			Log.i("from station", params[1]);
			Log.i("to station", params[2]);
			
			// sData is the same path without the host and with the codes unencoded. It is passed
			// to HTTPConnection together with the key_hmac string resource.
			sData = String.format("%s/%s/%s", sFunction, params[1], params[2]);

			Log.i("url", url);
			
			String response = HTTPConnection.getInstance().getResponse(FragmentRoutesResult.class.toString(), url, sData, getResources().getString(R.string.key_hmac));
			
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
 			try {  			
	    		// The bar is hidden before the result is handled, so it clears on both success and
	    		// failure. Any exception in this method is logged and leaves the list unset.
	    		mProgressBar.setVisibility(View.INVISIBLE);
	    		
	    		if (result.length() > 0) {
		    		// Parsing yields the leg entries followed by one summary entry, and
		    		// GetDataAdapterRoutesResult relies on that last entry being the summary.
		    		DataRoutesDetails[] details = parseJSON_LoadRoutesPlanResult(result);	
		    		
		    		DataAdapterRoutesResult[] adapterResults = GetDataAdapterRoutesResult(details);
		    		
			        adapter = new AdapterListRowRoutesResult(getActivity(), adapterResults);
			        detailsListView.setAdapter(adapter);
	    		
	    		} else {
		    		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	 		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	 		            public void onClick(DialogInterface dialog, int id) {
	 		            	FragmentManager fm = getFragmentManager();
	 		            	if (fm != null) {
	 		            		fm.popBackStack();
	 		            	}
	 		            }
	 		        });
			        builder.setIcon(android.R.drawable.ic_dialog_alert);
		        	builder.setTitle("Network Connection Error");		        	
			        builder.setMessage("Failed to download data from Server. Please try again later.");
			        builder.show();
	    		}
 			}
 			catch(Exception ex) {
 				ex.printStackTrace();
 			}
		}
		
	    /**
	     * JSON keys of the route plan response; each must match the server's field name exactly,
	     * spelling included.
	     */
	    private static final String TAG_LoadRoutePlanResult = "LoadRoutePlanAdvResult";
		private static final String TAG_RoutePlanList = "RoutePlanList";
		private static final String TAG_ListRouteInfo = "ListRouteInfo";
		private static final String TAG_TotalRoute = "TotalRoute";
		
		private static final String TAG_arrival_type = "arrive_type";
		private static final String TAG_board_message = "board_message";
		private static final String TAG_depart_type = "depart_type";
		private static final String TAG_is_Interchange = "is_Interchange";
		private static final String TAG_is_Walk = "is_Walk";
		private static final String TAG_latittude = "latittude";
		private static final String TAG_longtitude = "longtitude";
		private static final String TAG_pkid_station_destin = "pkid_station_destin";
		private static final String TAG_pkid_station_origin = "pkid_station_origin";
		private static final String TAG_price = "price";
		private static final String TAG_station_code_destin = "station_code_destin";
		private static final String TAG_station_code_origin = "station_code_origin";
		private static final String TAG_station_name_destin = "station_name_destin";
		private static final String TAG_station_name_origin = "station_name_origin";
		private static final String TAG_TotalPrice = "TotalPrice";
		
		/**
		 * Returns one DataRoutesDetails per element of ListRouteInfo, followed by one summary
		 * entry that carries only the total fare and TotalRoute. A response code other than "00"
		 * shows an alert and returns an empty array. An exception partway through returns only the
		 * entries added before it, without the summary.
		 */
		private DataRoutesDetails[] parseJSON_LoadRoutesPlanResult(String result) {
			List<DataRoutesDetails> detailsList = new ArrayList<DataRoutesDetails>();
						
			try {
				JSONObject jObjResult = new JSONObject(result);
				String respCode = jObjResult.getString(TAG_LoadRoutePlanResult);
				
				if (respCode.equalsIgnoreCase("00")) {
					JSONObject routeSummary = jObjResult.getJSONObject(TAG_RoutePlanList);
					
					JSONArray detailsArray = routeSummary.getJSONArray(TAG_ListRouteInfo);
					
					for (int j = 0; j < detailsArray.length(); j++) {
						JSONObject detailsObj = detailsArray.getJSONObject(j);
						
						Double price = Double.parseDouble(detailsObj.getString(TAG_price));
						// The space flag adds a leading space to positive numbers and the comma
						// adds grouping, so in an English locale a price of 1234.5 becomes "RM
						// 1,234.50".
						String sPrice = String.format("RM % ,.2f", price);
						
						detailsList.add(
								new DataRoutesDetails("", "", 
										detailsObj.getString(TAG_depart_type),
										detailsObj.getString(TAG_arrival_type),
										detailsObj.getString(TAG_board_message),
										detailsObj.getString(TAG_is_Interchange),
										detailsObj.getString(TAG_is_Walk),
										detailsObj.getString(TAG_latittude),
										detailsObj.getString(TAG_longtitude),
										sPrice,
										detailsObj.getString(TAG_station_code_destin),
										detailsObj.getString(TAG_station_code_origin),
										detailsObj.getString(TAG_station_name_destin),
										detailsObj.getString(TAG_station_name_origin)
										));
					}
					
					Double totalPrice = Double.parseDouble(routeSummary.getString(TAG_TotalPrice));
					String sTotalPrice = String.format("RM % ,.2f", totalPrice);
					
					// The summary entry leaves is_Walk and is_Interchange empty, so
					// GetDataAdapterRoutesResult handles it in its last-index branch.
					detailsList.add(new DataRoutesDetails(sTotalPrice, routeSummary.getString(TAG_TotalRoute), "", "", "","","","","","","","","",""));
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
 		 		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
 		 		            public void onClick(DialogInterface dialog, int id) {
 		 		            	FragmentManager fm = getFragmentManager();
 		 		            	fm.popBackStack();
 		 		            }
 		 		        });
		 		        builder.setIcon(android.R.drawable.ic_dialog_alert);
	 		        	builder.setTitle("Network Connection Error");
		 		        builder.setMessage("Failed to download data from Server. Please try again later.");
		 		        builder.show();
				}	    		
 		} catch (Exception e) {
 			e.printStackTrace();
 			
 		}	
						
		return detailsList.toArray(new DataRoutesDetails[0]);
		}
   }
	
	/**
	 * Picks the two-letter line code for a cell, starting from the first two characters of the
	 * origin code. With lineCode "2", an origin on ST maps to PH if the destination starts with PH
	 * and to AG otherwise, so origin "ST1" with destination "PH1" gives "PH". The exact code "AG1
	 * PH1 ST1" starts with "AG", so it needs its own branch to get the same mapping. Origins
	 * starting with FM give "FM", and lineCode "3" gives "BS". Codes passed to substring must be
	 * at least two characters long.
	 */
	private String GetLineCodeConnector(String stationCodeOrigin,
			                            String stationCodeDest,
			                            String lineCode) {
		// AG line and PH line direct to ST line
		
		String retVal = stationCodeOrigin.substring(0, 2);	
		
		if (retVal.compareToIgnoreCase("ST") == 0 && lineCode.equals("2")) {
			String lineCodeDest = stationCodeDest.substring(0, 2);
			
			if (lineCodeDest.compareToIgnoreCase("PH") == 0)
				retVal = "PH";
			else
				retVal = "AG";
		} else if (stationCodeOrigin.compareToIgnoreCase("AG1 PH1 ST1") == 0 && lineCode.equals("2")) {
			String lineCodeDest = stationCodeDest.substring(0, 2);

			if (lineCodeDest.compareToIgnoreCase("PH") == 0)
				retVal = "PH";
			else
				retVal = "AG";
		} else if (stationCodeOrigin.substring(0, 2).compareToIgnoreCase("FM") == 0) {
			// FM line
			
			retVal = "FM";
		} else if (lineCode.equals("3")) {
			// Bus Service			
			
			retVal = "BS";
		}				
		
		return retVal;
	}
	
	/**
	 * Expands the parsed entries into list cells in display order, and expects the entries to end
	 * with the summary from parseJSON_LoadRoutesPlanResult. A board message that is the literal
	 * text "null" is shown as "N/A".
	 */
	private DataAdapterRoutesResult[] GetDataAdapterRoutesResult(DataRoutesDetails[] detailsList) {
		
		List<DataAdapterRoutesResult> resultList = new ArrayList<DataAdapterRoutesResult>(); 
		
		for (int i = 0; i < detailsList.length; i++) {			
			// For a walk leg, the origin STATION cell gets "WALK" appended to its type, giving
			// "STATIONWALK". It is followed by a WALK cell that carries the board message.
			if (detailsList[i].get_isWalk().compareTo("1") == 0) {
				resultList.add(new DataAdapterRoutesResult("STATION", 
						GetLineCodeConnector(detailsList[i].get_stationCodeOrigin(), detailsList[i].get_stationCodeDest(), detailsList[i].get_departType()), 
						detailsList[i].get_stationCodeOrigin(), detailsList[i].get_stationNameOrigin(), 
						"",
						detailsList[i].get_price()));

				
				resultList.add(new DataAdapterRoutesResult("WALK", "", "", "", 
						"null".equals(detailsList[i].get_boardMessage()) ? "N/A" : detailsList[i].get_boardMessage(), ""));
				
				// After the two adds, size - 2 is the STATION cell just added for this leg, so
				// this check always passes here.
				int index = resultList.size() - 2;
				if (index >= 0) {
					DataAdapterRoutesResult preCell = resultList.get(index);
					preCell.set_cellType(preCell.get_cellType().concat("WALK"));				
				}
				
				// It's the last one, also add one extra cell
				if (i == detailsList.length - 2) {
					// Index length - 2 is the last leg because the summary takes the final index.
					// Origin and destination are swapped so the line code comes from the
					// destination's prefix, and it is tested against the arrival type.
					resultList.add(new DataAdapterRoutesResult("STATION", 
							GetLineCodeConnector(detailsList[i].get_stationCodeDest(), detailsList[i].get_stationCodeOrigin(), detailsList[i].get_arrivalType()), 
							detailsList[i].get_stationCodeDest(), detailsList[i].get_stationNameDest(), 
							"",
							""));					
				}
			} else if (detailsList[i].get_isInterchange().compareTo("1") == 0) {
				// The board message is split on ";". With at least three parts, the first becomes
				// the STATION cell's message, and the second and third become the INTERCHANGE
				// cell's name and message, so "a;b;c" gives "a", then "b" and "c". With fewer
				// parts, the STATION cell gets no message or price, and the INTERCHANGE cell
				// repeats the origin along with the whole message.
				String[] boardArray = detailsList[i].get_boardMessage().split(";");
				if (boardArray.length >= 3) {
					resultList.add(new DataAdapterRoutesResult("STATION", 
							GetLineCodeConnector(detailsList[i].get_stationCodeOrigin(), detailsList[i].get_stationCodeDest(), detailsList[i].get_departType()), 
							detailsList[i].get_stationCodeOrigin(), detailsList[i].get_stationNameOrigin(), 
							boardArray[0],
							detailsList[i].get_price()));
	
					resultList.add(new DataAdapterRoutesResult("INTERCHANGE", 
							GetLineCodeConnector(detailsList[i].get_stationCodeDest(), detailsList[i].get_stationCodeOrigin(), detailsList[i].get_departType()), "", boardArray[1], boardArray[2], ""));
			
				} else {
					resultList.add(new DataAdapterRoutesResult("STATION", 
							GetLineCodeConnector(detailsList[i].get_stationCodeOrigin(), detailsList[i].get_stationCodeDest(), detailsList[i].get_departType()),
							detailsList[i].get_stationCodeOrigin(), detailsList[i].get_stationNameOrigin(), 
							"",
							""));

					resultList.add(new DataAdapterRoutesResult("INTERCHANGE", 
							GetLineCodeConnector(detailsList[i].get_stationCodeDest(), detailsList[i].get_stationCodeOrigin(), detailsList[i].get_departType()), 
							detailsList[i].get_stationCodeOrigin(), 
							detailsList[i].get_stationNameOrigin(), 
							"null".equals(detailsList[i].get_boardMessage()) ? "N/A" : detailsList[i].get_boardMessage(), "")); 
					
				}
				
				// It's the last one, also add one extra cell
				if (i == detailsList.length - 2) {
					resultList.add(new DataAdapterRoutesResult("STATION", 
							GetLineCodeConnector(detailsList[i].get_stationCodeDest(), detailsList[i].get_stationCodeOrigin(), detailsList[i].get_arrivalType()), 
							detailsList[i].get_stationCodeDest(), detailsList[i].get_stationNameDest(), "", ""));					
				}				
			}  else if (i == detailsList.length - 1) {
				// E.g. "STATION" becomes "STATIONEND", marking the last cell before the fare. A
				// plan with no legs has only the fare.
				if (!resultList.isEmpty()) {
					DataAdapterRoutesResult lastCell = resultList.get(resultList.size() - 1);
					lastCell.set_cellType(lastCell.get_cellType().concat("END"));
				}
				
				resultList.add(new DataAdapterRoutesResult("TOTALFARE", "", "", "", "", detailsList[i].get_totalPrice()));				
			} else {
				// For an ordinary leg, a single STATION cell holds the origin, the board message
				// and the leg price.
				resultList.add(new DataAdapterRoutesResult("STATION", 
						GetLineCodeConnector(detailsList[i].get_stationCodeOrigin(), detailsList[i].get_stationCodeDest(), detailsList[i].get_departType()),
						detailsList[i].get_stationCodeOrigin(), 
						detailsList[i].get_stationNameOrigin(), 
						"null".equals(detailsList[i].get_boardMessage()) ? "N/A" : detailsList[i].get_boardMessage(), 
						detailsList[i].get_price()));
				
				// It's the last one, also add one extra cell
				if (i == detailsList.length - 2) {
					resultList.add(new DataAdapterRoutesResult("STATION", 
							GetLineCodeConnector(detailsList[i].get_stationCodeDest(), detailsList[i].get_stationCodeOrigin(), detailsList[i].get_arrivalType()), 
							detailsList[i].get_stationCodeDest(), detailsList[i].get_stationNameDest(), 
							"",
							""));					
				}									
			}
		}

		// Going backwards through the list, an AG cell directly before a PH cell that is not an
		// interchange is relabelled PH. The relabelled cell is then compared with the one before
		// it, so a run of AG cells ahead of PH all become PH; for example AG, AG, PH becomes PH,
		// PH, PH. Lists of two or fewer cells are left as they are.
		if (resultList.size() > 2) {
			for (int i = resultList.size() - 1; i > 0; i--) {
				DataAdapterRoutesResult cell = resultList.get(i);
				DataAdapterRoutesResult lastcell = resultList.get(i-1);
				
				if (lastcell.get_lineCode().compareTo("AG") == 0 &&
					cell.get_lineCode().compareTo("PH") == 0 &&
					cell.get_cellType().compareToIgnoreCase("INTERCHANGE") !=0
					) {
					lastcell.set_lineCode(cell.get_lineCode());					
				}
			}
		}
		
		return resultList.toArray(new DataAdapterRoutesResult[0]);
	}
}
