/*
 * Shows one merchant's detail page. onActivityCreated reads the merchant name, merchant id and
 * station name from the hosting activity's intent, shows the progress bar and starts a
 * SendJsonData request for that merchant. format_url and authentication both build their strings
 * from function_name and merchant_id, so merchant_id must be set before the request runs.
 * parse_result fills in the address, office contact and business category, and for a promoted
 * merchant it shows the banner and loads its image. An empty reply swaps the details for the
 * no-connection panel, whose refresh button repeats the request, and tapping the promo image opens
 * redirect_promo_url in a browser.
 */
package com.syrotor.rapidkl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotor.rapidkl.util.ParseJsonResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentStationMerchantDetail extends BaseNestedFragment implements ParseJsonResult {

  	/**
  	 * Path segment shared by the request URL and the authentication string, so both name the same
  	 * endpoint.
  	 */
  	private static final String function_name = "/LoadRapidRetailDetail/";
	
	private static final String TAG_Merchant_Detail_Rslt = "LoadRapidRetailDetailResult";
	private static final String TAG_Merchant_Detail = "MerchantDetail";
	private static final String TAG_Merchant_Name = "MerchantName";
	private static final String TAG_Business_Activity = "BusinessActivity";
	private static final String TAG_Business_Category = "BusinessCategory";
	private static final String TAG_Addr1 = "Addr1";
	private static final String TAG_Addr2 = "Addr2";
	private static final String TAG_Addr3 = "Addr3";
	private static final String TAG_PostCode = "PostCode";
	private static final String TAG_City = "City";
	private static final String TAG_StateName = "StateName";
	
	private TextView[] urlArray= new TextView [3];
	
	/**
	 * redirect_promo_url is written by parse_result and read by the promo click listener, which
	 * may also rewrite it with a scheme prefix.
	 */
	private String redirect_promo_url,merchant_id,station_name,business_activity;
	private String[] URLS;
	
	private ImageView promo, stationShopFlag;
	private LinearLayout merchant_detail_view,promo_banner;
	private RelativeLayout merchant_detail_no_connection;
	private ProgressBar mProgressBar;
	
		
  	@Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_station_merchant_detail, container, false);
    	return v;
  	}

  	@Override
  	public void onActivityCreated(Bundle savedInstanceState) {
  		super.onActivityCreated(savedInstanceState);
  		
        merchant_detail_no_connection = (RelativeLayout) getView().findViewById(R.id.no_connection);
        merchant_detail_no_connection.setVisibility(View.GONE);
        
  		merchant_detail_view = (LinearLayout) getView().findViewById(R.id.merchant_detail_view);
  		merchant_detail_view.setVisibility(View.GONE);
  		
        // Looked up on the activity rather than the fragment view, so this progress bar must live
        // in the activity's layout.
        mProgressBar = (ProgressBar)getActivity().findViewById(R.id.progressMerchantDetailStatus);
        promo_banner = (LinearLayout) getView().findViewById(R.id.promoBanner);
        
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.bringToFront();
        
        stationShopFlag = (ImageView) getView().findViewById(R.id.station_shop_flag);
        promo = (ImageView) getView().findViewById(R.id.promo);
        
		// FragmentStationMerchantList puts MerchantId, MerchantName and stationName on the
		// activity intent just before it adds this fragment, and these reads depend on those keys.
		final Intent data = getActivity().getIntent();
		
		final String merchant_name = data.getStringExtra(TAG_Merchant_Name);
		merchant_id = data.getStringExtra("MerchantId");
		station_name = data.getStringExtra("stationName");		
		
        // merchant_id is assigned first because format_url and authentication read it when
        // building the request.
        SendJsonData loadRapidRetailDetail = new SendJsonData(this, getString(R.string.key_hmac), function_name);
        loadRapidRetailDetail.execute(getString(R.string.url_ep_host),merchant_id);

        TextView lblName = (TextView) getView().findViewById(R.id.merchant_name);
        lblName.setText(merchant_name);
        
        TextView lblStationName = (TextView) getView().findViewById(R.id.stationName);
        lblStationName.setText(station_name);	
        
        promo_banner.setVisibility(View.GONE);
        
  	}
  	
	@Override
	public void onResume() {
		super.onResume();

		// Listeners are attached again on every resume; each setOnClickListener call replaces the
		// previous listener, so they do not stack.
		setListenerForButtons(getView());
	}	
	
	private void setListenerForButtons(View view) {
		promo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!redirect_promo_url.startsWith("http://") && !redirect_promo_url.startsWith("https://")){
					   redirect_promo_url = "http://" + redirect_promo_url;
				}
				   
			    Uri uriUrl = Uri.parse(redirect_promo_url);
			    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uriUrl);
			    
			    // If no installed app handles the view intent, the exception is swallowed and the
			    // tap does nothing.
			    try{
			    	startActivity(browserIntent);
			    }
			    catch(ActivityNotFoundException ex){
				}			 
			}
		});
		
		final ImageButton btnRefresh = (ImageButton)getView().findViewById(R.id.btnRefreshConnection);

		btnRefresh.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		SendJsonData loadRapidRetailDetail = new SendJsonData(FragmentStationMerchantDetail.this, getString(R.string.key_hmac), function_name);
	            loadRapidRetailDetail.execute(getString(R.string.url_bis_host),merchant_id);
	    	}
	    });		
	}	
	  	
  	@Override
  	public void parse_result(String result) {
	
  		TextView address = (TextView) getView().findViewById(R.id.address);
  		TextView bizType = (TextView) getView().findViewById(R.id.businessType);
  		TextView contact = (TextView) getView().findViewById(R.id.contact);
  		try {  			
  			mProgressBar.setVisibility(View.GONE);
  			
  			// An empty reply is treated as a failed request and falls through to the no-connection
  			// panel below.
  			if(result.length()>0){
  				merchant_detail_view.setVisibility(View.VISIBLE);
  				merchant_detail_no_connection.setVisibility(View.GONE);
  				
				JSONObject jObjResult = new JSONObject(result);

  				String respCode = jObjResult.getString(TAG_Merchant_Detail_Rslt);   
								
				// Only the "00" result code fills the fields; any other code leaves the detail
				// view visible with its layout defaults.
				if(respCode.equalsIgnoreCase("00")){
							
					JSONArray merchantDetailnArray = jObjResult.getJSONArray(TAG_Merchant_Detail);
					
					// Every entry writes into the same TextViews, so when the array holds several
					// merchants the last one is what stays on screen.
					for(int i = 0; i < merchantDetailnArray.length(); i++) {
						
						JSONObject merchant;
						merchant = merchantDetailnArray.getJSONObject(i);
						business_activity = merchant.getString(TAG_Business_Activity).trim();
						String txtBizCat = merchant.getString(TAG_Business_Category);						
						
		    			// Each part is trimmed and loses one trailing comma, so the joining below
		    			// never produces a doubled separator.
		    			String addr1 = merchant.getString(TAG_Addr1).trim().replaceAll(",$", "");
		    			String addr2 = merchant.getString(TAG_Addr2).trim().replaceAll(",$", "");
		    			String addr3 = merchant.getString(TAG_Addr3).trim().replaceAll(",$", "");
		    			String postcode = merchant.getString(TAG_PostCode).trim().replaceAll(",$", "");
		    			String city = merchant.getString(TAG_City).trim().replaceAll(",$", "");
		    			String statename = merchant.getString(TAG_StateName).trim().replaceAll(",$", "");
				    	
		    			final String isPromo = merchant.getString("IsPromo");
		    			String promoImgUrl = merchant.getString("PromoImageUrl");

		    			redirect_promo_url = merchant.getString("PromoRedirectUrl");
		    			String txtContactMobile = merchant.getString("ContactMobile");
		    			String txtContactOffice = merchant.getString("ContactOffice");			    			
		    			
		    			// Each part gets ", " only when the next part is non-empty. For example,
		    			// A, B, C, 50000, D and E join to "A, B, C, 50000, D, E". If the state is
		    			// empty, the city gets no separator and the text ends "..., D".
		    			addr1 = (!addr2.isEmpty()) ? addr1 + ", " : addr1;
		    			addr2 = (!addr3.isEmpty()) ? addr2 + ", " : addr2;
		    			addr3 = (!postcode.isEmpty()) ? addr3 + ", " : addr3;
		    			postcode = (!city.isEmpty()) ? postcode + ", " : postcode;
		    			city = (!statename.isEmpty()) ? city + ", " : city;
		    			if (txtContactMobile.equals("")) {
		    			}
		    			// An empty office number is shown as "-"; the mobile number is read but is
		    			// not displayed.
		    			txtContactOffice = txtContactOffice.equals("") ? "-" : txtContactOffice;	
		    			
		    			String addr = addr1+addr2+addr3+postcode+city+statename;		
		    			
		    			address.setText(addr);
		    			contact.setText(txtContactOffice); 
		    			bizType.setText(txtBizCat);

		    			if(isPromo.equals("1")){
		    				promo_banner.setVisibility(View.VISIBLE);
		    				stationShopFlag.setVisibility(View.VISIBLE);
		    				
		    				String image2X = promoImgUrl.toLowerCase().replace(".png","@2x.png");
		    		        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).build();		    		        
		    				
		    				ImageLoader imageLoader = ImageLoader.getInstance();
		    				// Loading runs asynchronously; the promo view's background is set only
		    				// when the bitmap arrives, after parse_result has returned.
		    				imageLoader.loadImage(image2X,options, new SimpleImageLoadingListener() {
		    		            @Override
		    		            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		    		            	Drawable d = new BitmapDrawable(getResources(), loadedImage);
		    		            	promo.setBackground(d);		
		    		            }
		    				});
		    			}    			
		        	}
				}		
			}
			else{
				merchant_detail_view.setVisibility(View.GONE);
				merchant_detail_no_connection.setVisibility(View.VISIBLE);
			}			
  		} 
  		catch (Exception e) {
  			e.printStackTrace();
  			// A reply that can't be read is shown as a failed request, with its refresh button.
  			merchant_detail_view.setVisibility(View.GONE);
  			merchant_detail_no_connection.setVisibility(View.VISIBLE);
  		}
  	}
  	
	@Override
	public String format_url(String... urls) {

		this.URLS = urls;
		// The URL is urls[0] + "/LoadRapidRetailDetail/" + merchant_id. No trailing slash is
		// added.
		String url = String.format("%s%s", urls[0], function_name);
		url = url.concat(this.merchant_id);
		return url;
	}

	@Override
	public String authentication() {
		// The string is the request path without the host, "/LoadRapidRetailDetail/" followed by
		// the merchant id.
		String sData = String.format("%s%s", function_name,this.merchant_id);
		return sData;
	}
}
