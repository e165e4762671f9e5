/*
 * Lists a station's merchants page by page, with infinite scrolling. onActivityCreated reads the
 * station code and name from the activity intent and requests page "0". The scroll listener then
 * requests pages 1, 2 and so on, up to max_index, each time the list comes to rest at its last
 * row. parse_result appends each reply's merchants to merchant_info and rebuilds the adapter. The
 * max_index value from each reply limits further paging and decides whether an empty reply shows
 * the no-connection panel or an error dialog with a retry of the same page. Tapping a row stores
 * its id, name and the station name on the activity intent and pushes
 * FragmentStationMerchantDetail, which reads them.
 */
package com.syrotor.rapidkl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotor.rapidkl.util.ParseJsonResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStationMerchantList extends BaseNestedFragment implements ParseJsonResult {

	private static final String function_name = "/LoadRapidRetail/";

	// JSON Node names
	private static final String TAG_StationCode = "stationCode";
	/**
	 * Key of the reply's result code: "00" carries a merchant page and "01" means no merchants.
	 */
	private static final String TAG_RapidRetailResult = "LoadRapidRetailResult";
	private static final String TAG_MaxIndex = "maxindex";
	private static final String TAG_MerchantList = "MerchantList";
	private static final String TAG_Merchant_Id = "MerchantId";
	private static final String TAG_Merchant_Name = "MerchantName";

	private static final String TAG_Address = "Address";
	private static final String TAG_Addr1 = "Addr1";
	private static final String TAG_Addr2 = "Addr2";
	private static final String TAG_Addr3 = "Addr3";
	private static final String TAG_IsPromo = "IsPromo";
		
	private ListView merchant_detail;
	private Button clearContent;
	private View mFooterView;
	private ProgressBar mProgressBar;
	private String stationCode,stationName;
	private String[] URLS;
	
 	/**
 	 * Page index of the latest scroll request. It is copied back into counter when that request
 	 * returns empty, so the next scroll asks for the same page again.
 	 */
 	private int idx_upon_conn_lost;
	
	/**
	 * Rows keyed MerchantName, MerchantId, Address and IsPromo. The list grows across pages and is
	 * emptied only by a refresh or by the clear button's search path.
	 */
	public ArrayList<HashMap<String, String>> merchant_info = new ArrayList<HashMap<String, String>>();
		
	/**
	 * Next page index to request; page 0 is fetched in onActivityCreated, so paging starts at 1.
	 */
	private int counter = 1;
	/**
	 * Paging runs only while mIsLoading and mMoreDataAvailable are both true; both turn false
	 * together once counter passes max_index. When refresh is true, the next non-empty reply
	 * clears the list before appending.
	 */
	private boolean mIsLoading = true, mMoreDataAvailable = true, endofScroll = false, refresh = false;
	/**
	 * Stays "0" until a reply arrives. The "0" value also lets parse_result tell a failed first
	 * load from a failed later page.
	 */
	private String max_index = "0";
	private RelativeLayout merchant_view, merchant_no_connection;
	private TextView no_record_found;
	
	/**
	 * blnReconnect records that the footer was removed after a failed page load, so the next
	 * paging request adds it back.
	 */
	private boolean blnSearch = false,blnReconnect=false;
	
		
  	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_station_merchant, container, false);
    	return v;
  	}
  	
  	@Override
  	public void onActivityCreated(Bundle savedInstanceState) {
  		super.onActivityCreated(savedInstanceState);
  		
        merchant_no_connection = (RelativeLayout) getView().findViewById(R.id.no_connection);
        merchant_no_connection.setVisibility(View.GONE);
  
        merchant_view = (RelativeLayout) getView().findViewById(R.id.merchant_view);
        merchant_view.setVisibility(View.GONE);
  		
  		// Inflated without a parent and used as the list's loading footer; it is removed once no
  		// pages remain.
  		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_progress_bar, null);
  		merchant_detail = (ListView) getView().findViewById(R.id.list_merchant);
  		clearContent = (Button) getView().findViewById(R.id.cancel_content);
        mProgressBar = (ProgressBar)getActivity().findViewById(R.id.progressMerchantStatus);
        no_record_found = (TextView) getView().findViewById(R.id.no_record_found);
        
        mProgressBar.setVisibility(View.VISIBLE);
        no_record_found.setVisibility(View.GONE);        
        
		final Intent data = getActivity().getIntent();

		stationCode = data.getStringExtra(TAG_StationCode);
		stationName = data.getStringExtra("stationName");
		
  		
  		clearContent.setVisibility(View.INVISIBLE);
  		  		
  		SendJsonData loadRapidRetail = new SendJsonData(this, getString(R.string.key_hmac),function_name);
  		// The first request asks for page max_index, which is still "0" here.
  		loadRapidRetail.execute(getString(R.string.url_ep_host), max_index);
  		
  		setScrollListener();
  		setOnItemClickListener();
  		clearTextboxContentListner();
  		
  		merchant_detail.addFooterView(mFooterView);
  		
  		final ImageButton btnRefresh = (ImageButton)getView().findViewById(R.id.btnRefreshConnection);

		btnRefresh.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Setting refresh makes the reply replace the current rows instead of appending to
	    		// them; page "0" is requested again.
	    		refresh = true;
	    		SendJsonData loadRapidRetail = new SendJsonData(FragmentStationMerchantList.this, getString(R.string.key_hmac),function_name);
	    		loadRapidRetail.execute(getString(R.string.url_ep_host),"0");
	    	}
	    });
  	}
  	
  	private void setScrollListener() {
  		merchant_detail.setOnScrollListener(new AbsListView.OnScrollListener() {			
  			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The list is at its end when the last visible position is the adapter's final row
				// (the footer while it is attached) and that child's bottom edge lies within the
				// list's height.
				if(merchant_detail.getLastVisiblePosition() == merchant_detail.getAdapter().getCount() - 1  &&
		                merchant_detail.getChildAt(merchant_detail.getChildCount() - 1).getBottom() <= merchant_detail.getHeight())
		        {
		           endofScroll = true;
		        }
		        else{
		        	endofScroll = false;
		        }
		 
		        // Loading is triggered only once scrolling has stopped at the end, not on every
		        // scroll event.
		        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && endofScroll){
		        	String idx = Integer.toString(counter);		
		    		int max_idx = Integer.parseInt(max_index);		    		
		    		
		    		if(mIsLoading && mMoreDataAvailable) {
		    			// For example, with max_index "3", successive scrolls to the end request
		    			// pages 1, 2 and 3. counter is then 4, so the else branch stops paging and
		    			// drops the footer.
		    			if (counter <= max_idx) {
		    				
		    				if(blnReconnect) {
		    					merchant_detail.addFooterView(mFooterView);
		    					blnReconnect = false;
		    				}
		    				
		    				mIsLoading = true;
		  	                mMoreDataAvailable = true;	
		       
		  	                try {  
		  	                	// The page index is saved before counter is advanced, so a failed
		  	                	// reply can roll back to it.
		  	                	idx_upon_conn_lost = counter;
		  	                	SendJsonData loadRapidRetail = new SendJsonData(FragmentStationMerchantList.this, getString(R.string.key_hmac),function_name);
		  	                	loadRapidRetail.execute(getString(R.string.url_ep_host), idx);
		  	                	// counter is advanced as soon as the request is started, not when
		  	                	// its reply arrives.
		  	                	counter++;
		  	                }
		  	                catch (Exception e) {
		  	                	e.printStackTrace();
		  	                }
		    				
		    			}
		    			else {
		    				mMoreDataAvailable = false;
			    			mIsLoading = false;
			    			merchant_detail.removeFooterView(mFooterView);
		    			}
		    		}
		         }
		         
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
  		
  	}
  	
	private void setOnItemClickListener(){
    	merchant_detail.setOnItemClickListener(new AdapterView.OnItemClickListener(){
          	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
            	// Either lookup is null when the clicked row has no such TextView; the detail page
            	// opens only when a name was found.
            	TextView txt_merchant_id = (TextView) view.findViewById(R.id.merchant_id);
            	TextView txt_merchant_name = (TextView) view.findViewById(R.id.merchant_name);
            	
            	String merchant_id = null;
            	String merchant_name = null;
            	
	        	if(txt_merchant_id!=null){
	        		merchant_id = txt_merchant_id.getText().toString();
	        	}
	        	if(txt_merchant_name!=null){
	        		merchant_name = txt_merchant_name.getText().toString();
	        	}
	        	
	        	// Replacing the activity's intent is how the id, name and station reach
	        	// FragmentStationMerchantDetail, which reads these keys from
	        	// getActivity().getIntent().
	        	final Intent data = new Intent("com.syrotor.rapidkl.MerchantListing");
	        	data.putExtra(TAG_Merchant_Id, merchant_id);
	        	data.putExtra(TAG_Merchant_Name, merchant_name);
	    		data.putExtra("stationName", stationName);
	        	getActivity().setIntent(data);
	              	            	
            	if(merchant_name!=null){
            		addNewFragmentToPage(R.id.fragment_container, getString(R.string.tabRoutes), merchant_name,new FragmentStationMerchantDetail(), true);	 
            	}
            }
    	});                 
	}

	private void clearTextboxContentListner(){
	    clearContent.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {	        	
	        	// Resets paging to the first page. A new request is sent only when blnSearch is
	        	// set; otherwise only the state and footer change.
	        	max_index = "0";
	        	counter = 1;
	        	refresh = false;
	        	mMoreDataAvailable = true;
	        	mIsLoading = true;
	        	merchant_detail.addFooterView(mFooterView);
	        	
	        	if(blnSearch){		                
		        	merchant_info.clear();
					SendJsonData loadRapidRetail = new SendJsonData(FragmentStationMerchantList.this, getString(R.string.key_hmac),function_name);
					loadRapidRetail.execute(getString(R.string.url_bis_host),max_index);
	        	}	        	
	        }
	    });		
	}
	
	private void writeLayoutListing(ArrayList<HashMap<String, String>> merchant_info) {
    	AdapterListRowStationShop adapter = new AdapterListRowStationShop (getActivity(),merchant_info);   	
    	// The scroll state is saved before the adapter is replaced and restored after, so
    	// rebuilding the list does not jump back to the top.
    	Parcelable state = merchant_detail.onSaveInstanceState();
     	merchant_detail.setAdapter(adapter);
     	adapter.notifyDataSetChanged();
     	merchant_detail.onRestoreInstanceState(state);
  	}  	      	

	private void displayNoRecordFound(){
		ListView merchant_list = (ListView) getView().findViewById(R.id.list_merchant);
		merchant_list.setVisibility(View.GONE);
		
		TextView txtNoRecordFound = (TextView) getView().findViewById(R.id.no_record_found);
		txtNoRecordFound.setVisibility(View.VISIBLE);			
	}
	
  	@Override
  	public void parse_result(String result) {
  		try {  			  			
  			mProgressBar.setVisibility(View.GONE);
  			
  			if(result.length()>0){
  				// The list is cleared only when a refresh reply actually carries data; an empty
  				// reply keeps the old rows.
  				if(refresh){
  					merchant_info.clear();
  					refresh = false;
  				}
				
  				merchant_view.setVisibility(View.VISIBLE);
				merchant_no_connection.setVisibility(View.GONE);
				
				TextView no_record_found = (TextView) getView().findViewById(R.id.no_record_found);
				no_record_found.setVisibility(View.GONE);
				
				ListView merchant_list = (ListView) getView().findViewById(R.id.list_merchant);
				merchant_list.setVisibility(View.VISIBLE);
				
				JSONObject jObjResult = new JSONObject(result);

  				String respCode = jObjResult.getString(TAG_RapidRetailResult); 
  				// max_index is updated from every non-empty reply, before the result code is
  				// checked.
  				max_index = jObjResult.getString(TAG_MaxIndex); 
				
				if(respCode.equalsIgnoreCase("00")){							
					JSONArray merchantListnArray = jObjResult.getJSONArray(TAG_MerchantList);
					
					for(int i = 0; i < merchantListnArray.length(); i++) {
						
						JSONObject merchant;
						merchant = merchantListnArray.getJSONObject(i);
	        			
						String merchant_name = merchant.getString(TAG_Merchant_Name);     	
				    	String merchant_id = merchant.getString(TAG_Merchant_Id);
				    	
		    			String addr1 = merchant.getString(TAG_Addr1).trim().replaceAll(",$", "");
		    			String addr2 = merchant.getString(TAG_Addr2).trim().replaceAll(",$", "");
		    			String addr3 = merchant.getString(TAG_Addr3).trim().replaceAll(",$", "");
				    	final String isPromo = merchant.getString(TAG_IsPromo);
				    				    					    	
				    	// For example, "A", "B" and "C" join to "A, B, C"; with an empty third
				    	// part the result is "A, B".
				    	addr1 = (!addr2.isEmpty()) ? addr1 + ", " : addr1;
				    	addr2 = (!addr3.isEmpty()) ? addr2 + ", " : addr2;			    			
		    			
		    			String address = addr1.concat(addr2).concat(addr3);		    			
		    			
		    			HashMap<String, String> map = new HashMap<String, String>();
		    			map.put(TAG_Merchant_Name, merchant_name);
		    			map.put(TAG_Merchant_Id, merchant_id);
		    			map.put(TAG_Address, address);
		    			map.put(TAG_IsPromo, isPromo);

					   	merchant_info.add(map);
					   	// The adapter is rebuilt after each appended row rather than once per
					   	// page.
					   	writeLayoutListing(merchant_info);
		    	   }
					
					// A max_index of zero or less means there are no further pages, so the loading
					// footer is dropped.
					if(Integer.parseInt(max_index)<=0){
						merchant_detail.removeFooterView(mFooterView);	
					}					
				}  
				else if(respCode.equalsIgnoreCase("01")){
					// Code "01" hides the list and shows the no-record text.
					displayNoRecordFound();
				}
			}	
			else if(max_index.equals("0")){
				merchant_view.setVisibility(View.GONE);
				merchant_no_connection.setVisibility(View.VISIBLE);
			}
			else{
				// A later page failed: counter goes back to that page, the footer is removed until
				// the next attempt, and a dialog reports the error while the loaded rows stay on
				// screen.
				blnReconnect=true;
				counter = idx_upon_conn_lost;
				merchant_detail.removeFooterView(mFooterView);	
				
		  		AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());	
		    	builder.setPositiveButton("OK", null); 
		  		
		  		builder.setIcon(android.R.drawable.ic_dialog_alert);
		  		builder.setTitle("Network Connection Error");
		  		builder.setMessage("Connection to server is failed, please check the network connection and try again.");
		  		builder.show();
			}
  		} 
  		catch (Exception e) {
  			e.printStackTrace();
  		}
  	}
  	
	@Override
	public String format_url(String... urls) {
		this.URLS = urls;
		// For example, host, page "2" and station "S1" give host +
		// "/LoadRapidRetail/2/S1/null/null". A non-empty urls[2] is appended after a further "/",
		// and spaces are encoded as %20.
		String url = String.format("%s%s", urls[0], function_name);
  		url = url.concat(urls[1]+"/");
  		
  		if(urls.length>=3 && urls[2]!=null && !urls[2].isEmpty()){
	  		url = url.concat(stationCode+"/null/null/"+urls[2]);
	  	}
	  	else{
	  		url = url.concat(stationCode+"/null/null");		
	  	}  		
  		url = url.replaceAll(" ", "%20");
  		Log.d("url",url);
		return url;
	}

	@Override
	public String authentication() {
		// Reads URLS, which format_url stores, so format_url must run first. String.format renders
		// null as "null", giving "/LoadRapidRetail/2/S1/null/null" for the example above; this
		// matches the URL path when no third argument is given.
		String sData = String.format("%s%s/%s/%s/%s", function_name,this.URLS[1],this.stationCode,null,null);
		return sData;
	}
}
