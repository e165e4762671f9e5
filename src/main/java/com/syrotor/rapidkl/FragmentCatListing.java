/*
 * Shows a paged list of business categories fetched as JSON through SendJsonData, with this
 * fragment as the callback that parses replies and builds the request URL. Page "0" is requested
 * when the activity is created. Each time scrolling stops at the bottom, the page number in
 * counter is requested, up to the max_index reported by the last reply. parse_result appends rows
 * to business_category and rebuilds the adapter. An empty reply shows the offline panel if
 * max_index is still "0"; otherwise it rewinds counter and shows an error dialog. authentication
 * reads the URLS array stored by format_url, so format_url must run first for each request.
 */
package com.syrotor.rapidkl;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.syrotor.rapidkl.util.ParseJsonResult;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCatListing extends BaseNestedFragment implements ParseJsonResult {
	/**
	 * These keys are read from the JSON reply, and the two id and name keys are also the map keys
	 * each row uses in the adapter.
	 */
	private static final String TAG_BizCatListResult = "get_BusinessCategoryListResult";
	private static final String TAG_MaxIndex = "maxIndex";
	private static final String TAG_BizCatList = "BusinessCategoryList";
	private static final String TAG_BizCatID = "BusinessCategoryId";
	private static final String TAG_BizCatName = "CategoryName";
	/**
	 * Rows in display order, each map holding a category id and name. The same list object is
	 * handed to every adapter built in writeLayoutListing.
	 */
	public ArrayList<HashMap<String, String>> business_category = new ArrayList<HashMap<String, String>>();
	private TextView betaDesc;
	private ListView ActiveCatList; // list of category
	private View mFooterView;
	private ProgressBar mProgressBar;
	/**
	 * mIsLoading and mMoreDataAvailable start true and are only set false together, once counter
	 * passes max_index. After that, scrolling requests no more pages.
	 */
	private boolean mIsLoading = true;
	private boolean mMoreDataAvailable = true;
	private boolean endofScroll = false;
	/**
	 * The next page number to request; it starts at 1 because page 0 is requested on start.
	 */
	private int counter = 1;
	/**
	 * The page number of the last scroll request, copied back into counter when a reply comes back
	 * empty.
	 */
	private int idx_upon_conn_lost;
	private RelativeLayout category_no_connection;
	private LinearLayout category_view;
	private static final String function_name = "/LoadBusinessCategoryList/";
	/**
	 * Overwritten from every non-empty reply. While it is "0", an empty reply is treated as no
	 * connection rather than a failed next page.
	 */
	private String max_index = "0";
	int i=0;
	/**
	 * The arguments of the last format_url call; authentication reads element 1, the page number.
	 */
	private String[] URLS;
	/**
	 * Set by the refresh button, so the next non-empty result clears the list before its rows are
	 * appended.
	 */
	private boolean refresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 			
		View v =  inflater.inflate(R.layout.fragment_category, container, false);
		
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		category_no_connection = (RelativeLayout) getView().findViewById(R.id.no_connection);
		category_no_connection.setVisibility(View.GONE);		
		category_view = (LinearLayout) getView().findViewById(R.id.category_view);
		category_view.setVisibility(View.VISIBLE);
		
		mFooterView = LayoutInflater.from(getActivity()).inflate(R.layout.loading_progress_bar, null);

		ActiveCatList = (ListView) getView().findViewById(R.id.list_category);
		betaDesc = (TextView) getView().findViewById(R.id.beta);
		// First request for page "0", since max_index still holds its initial value here.
		SendJsonData loadCategoryList = new SendJsonData(this, getString(R.string.key_hmac),function_name);
		loadCategoryList.execute(getString(R.string.url_bis_host),max_index);
		ActiveCatList.addFooterView(mFooterView); 
		// Looked up in the activity's views, not the fragment's, and hidden again by parse_result
		// whatever the reply.
		mProgressBar = (ProgressBar) getActivity().findViewById(R.id.progressCatStatus);
		mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.bringToFront();
		betaDesc.setText(Html.fromHtml(getString(R.string.dir_beta)));
		ActiveCatList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				  // The end of the list counts as reached when the last adapter position (the
				  // footer included) is visible and its bottom lies within the list's height.
				  if(ActiveCatList.getLastVisiblePosition() == ActiveCatList.getAdapter().getCount() -1 && ActiveCatList.getChildAt(ActiveCatList.getChildCount() - 1).getBottom() <= ActiveCatList.getHeight()){
				       endofScroll = true;
				  } else {
					    endofScroll = false;
				  }
					  if(scrollState == SCROLL_STATE_IDLE && endofScroll) {
						  // call the url to read data here
						 String idx = Integer.toString(counter);
						 int max_idx = Integer.parseInt(max_index);
						
						 if(mIsLoading && mMoreDataAvailable) {
							 // For example, with max_index "3" pages 1, 2 and 3 are requested on
							 // three scroll stops. At the fourth stop counter is 4, so the footer
							 // goes and paging ends.
							 if(counter <= max_idx){
								 try{
									 // Remembered before the request so an empty reply can rewind
									 // counter to retry this page.
									 idx_upon_conn_lost = counter;
									 SendJsonData loadCategoryList = new SendJsonData(FragmentCatListing.this, getString(R.string.key_hmac),function_name);
									 loadCategoryList.execute(getString(R.string.url_bis_host),idx);
									 // Advanced as soon as the request is launched, not when its
									 // reply arrives.
									 counter++;
								 }catch(Exception e){
									 e.printStackTrace();
								 }
							 }else{
								 mMoreDataAvailable = false;
								 mIsLoading = false;
								 ActiveCatList.removeFooterView(mFooterView);
							 }
						 }
						 
					  }
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				
			}
		});		
		
		ActiveCatList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The loading footer is no category.
				if (view == mFooterView) return;
				// Get value from selected row
				String biz_cat_id = ((TextView) view.findViewById(R.id.business_cat_id)).getText().toString();
				
				// Pass value to the fragement list
				Intent data = new Intent("com.syrotor.rapidkl.BusinessCategoryListing");
				data.putExtra("business_category_id", biz_cat_id);
				// The id travels on the host activity's intent rather than in fragment arguments.
				getActivity().setIntent(data);
				
				view.setSelected(true);	// input must be view from the adapter to turn on
				
				// Replace with new fragement
				addNewFragmentToPage(R.id.fragment_container_directory, 
						getString(R.string.tabDirectoryListing), 
						((TextView)view.findViewById(R.id.category_name)).getText().toString(),
						new FragementMerchantList(), true);	
			}
		});
		
		ImageButton btnRefresh = (ImageButton) getView().findViewById(R.id.btnRefreshConnection);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refresh = true;
				SendJsonData loadCategoryList = new SendJsonData(FragmentCatListing.this, getString(R.string.key_hmac),function_name);
				// Asks for page "0" again, and the refresh flag makes the next non-empty reply
				// clear the list first.
				loadCategoryList.execute(getString(R.string.url_bis_host),"0");
			}
		});
	}

	@Override
	public void parse_result(String result) {
		try{

			mProgressBar.setVisibility(View.GONE);
			 // An empty result is handled as a failed request.
			 if(result.length() >0){	
				if(refresh){
					business_category.clear();
					refresh = false;
				}
			 	 category_view.setVisibility(View.VISIBLE);
				 category_no_connection.setVisibility(View.GONE);
				 JSONObject jObjResult = new JSONObject(result);
			     String respCode = jObjResult.getString(TAG_BizCatListResult);
				 // Updated before the response code is checked, so even a reply without code "00"
				 // changes the paging limit.
				 max_index = jObjResult.getString(TAG_MaxIndex); 
				 // Only code "00" adds rows; any other code leaves the list as it was.
				 if(respCode.equalsIgnoreCase("00")){
					 JSONArray catlistnArray = jObjResult.getJSONArray(TAG_BizCatList);
					 for(int i = 0; i < catlistnArray.length() ; i++){
						 JSONObject category = catlistnArray.getJSONObject(i);
						 String cat_id = category.getString(TAG_BizCatID);
						 String cat_name = category.getString(TAG_BizCatName);
				
						 HashMap<String, String> map = new HashMap<String, String>();
						 map.put(TAG_BizCatID, cat_id);
						 map.put(TAG_BizCatName, cat_name); 	 
				
						 business_category.add(map);
						 // Called once per appended row, so the on-screen list follows
						 // business_category as it grows.
						 writeLayoutListing(business_category);
				
						}
					 // A maximum of zero or less means there are no further pages, so the loading
					 // footer goes at once.
					 if(Integer.parseInt(max_index)<=0){
						 ActiveCatList.removeFooterView(mFooterView);
					 }
				} 	   

			 }else{
				if(max_index.equals("0")){ 
					category_view.setVisibility(View.GONE);
					category_no_connection.setVisibility(View.VISIBLE);
				}else{ // to avoid index change after connection lost
						// If page 2 fails, counter is already 3 and goes back to 2, so the next
						// scroll stop asks for page 2 again.
						counter = idx_upon_conn_lost; 
						ActiveCatList.removeFooterView(mFooterView);
						
						
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						
						builder.setPositiveButton("OK",null);
						builder.setIcon(android.R.drawable.ic_dialog_alert);
						builder.setTitle("Network Connection Error");
						builder.setMessage("Connection to server is failed, please check the network connection and try again.");
					    builder.show();
				}
			 }
		}catch(Exception e){
			// Any JSON or number error is only logged, and rows added before it stay in the list.
			e.printStackTrace();
		}
	}
	
	public void writeLayoutListing(ArrayList<HashMap<String, String>> business_category) {
    	// Construct the data source
        String[]  mMapFrom  = new String[] { TAG_BizCatName, TAG_BizCatID };       
        // The name is bound to category_name and the id to business_cat_id, in the same order as
        // mMapFrom.
        int[]     mMapTo    = new int[] {R.id.category_name, R.id.business_cat_id };  
        
        int adapterLayout = R.layout.adapter_listrow_category; 
    	// A new adapter over the same list on each call; setting it on the list would reset the
    	// scroll position without the save and restore around it.
    	SimpleAdapter mAdapter = new SimpleAdapter(getActivity(), business_category, adapterLayout, mMapFrom, mMapTo);
    	
    	//Save the ListView state (= includes scroll position) as a Parceble
    	Parcelable state = ActiveCatList.onSaveInstanceState();
        
    	// attach the adapter to the IstView
        ActiveCatList.setAdapter(mAdapter);
        
        //redraw the list data
        mAdapter.notifyDataSetChanged();
        
        ActiveCatList.onRestoreInstanceState(state); // scrollview 
    }

	@Override
	public String format_url(String... urls) {
		URLS = urls;
		// With host "H" and page "2", this gives "H/LoadBusinessCategoryList/2".
		String url = String.format("%s%s", urls[0], function_name);
		String format_url = url.concat(urls[1]);
		return format_url;
	}

	@Override
	public String authentication() {
		// For that same call this returns "/LoadBusinessCategoryList/2". URLS is null until
		// format_url has run once.
		String sData = String.format("%s%s", function_name, URLS[1]);
		return sData;
	}
}
