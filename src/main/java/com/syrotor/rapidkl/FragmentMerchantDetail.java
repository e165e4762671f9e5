/*
 * Loads one merchant's details from a web service and fills the detail page with them, making the
 * phone numbers, the email address and up to three web addresses tappable. onActivityCreated binds
 * the views, reads the merchant name and id from the activity's intent and starts a SendJsonData
 * request. The reply arrives in parse_result, which shows either the filled detail layout or the
 * no-connection panel. format_url and authentication both build their strings from function_name
 * and merchant_id. onResume attaches the click handlers, including a refresh button that repeats
 * the same request.
 */
package com.syrotor.rapidkl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.syrotor.rapidkl.util.ParseJsonResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows one directory merchant's detail, with call, mail and web links. The merchant comes from
 * extras on the hosting activity's intent, set by the merchant list before it opens this page.
 */
public class FragmentMerchantDetail extends BaseNestedFragment implements ParseJsonResult {

	
	private TextView phoneNum1;
	private TextView phoneNum2;
	private TextView phoneNum3;
	private TextView mobileNum1;
	private TextView mobileNum2;
	private TextView webUrl1;
	private TextView webUrl2;
	private TextView webUrl3;
	/**
	 * Holds the three web-address views in slot order, so parse_result can fill them by list index
	 * and hide the slots left unused.
	 */
	private TextView[] urlArray = new TextView[3];
	
	private ProgressBar mProgressBar;
	
	private LinearLayout merchant_detail_view;
	private RelativeLayout merchant_detail_no_connection;
	
	/**
	 * Path segment of the service call: format_url puts it between the host and the merchant id,
	 * and authentication puts it before the id.
	 */
	private static final String function_name = "/LoadMerchantDetail/";
	/**
	 * Keeps the last arguments passed to format_url.
	 */
	private String[] URLS;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_merchant_detail, container, false);

		return v;
	}
	
	/**
	 * Key of the response code in the reply; parse_result reads the merchant array only when this
	 * value is "00", ignoring case.
	 */
	private static final String TAG_Merchant_Detail_Rslt = "get_MerchantDetailByMerchantIdResult";
	private static final String TAG_Merchant_Detail = "MerchantDetail";
	private static final String TAG_Merchant_Id = "MerchantId";
	private static final String TAG_Business_Activity = "BusinessActivity";
	private static final String TAG_Merchant_Name = "MerchantName";
	private static final String TAG_Email = "Emails";
	private static final String TAG_Phone_Mobile = "ContactMobile";
	private static final String TAG_Addr1 = "Addr1";
	private static final String TAG_Addr2 = "Addr2";
	private static final String TAG_Addr3 = "Addr3";
	private static final String TAG_PostCode = "PostCode";
	private static final String TAG_City = "City";
	private static final String TAG_StateName = "StateName";
	private static final String TAG_Country = "Country";
	private static final String TAG_Oprhr = "OperationHr";
	private static final String TAG_Contact_office = "ContactOffice";
	/**
	 * Key of the array of web-address objects; the WebSiteUrl field of each one is read.
	 */
	private static final String TAG_MerchantWebList = "MerchantWebList";
	
	// JSON Node names for DTO
	private static final String TAG_Contact_Person = "ContactPerson";
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
    	
    	// The detail layout and the no-connection panel both start hidden, so only the progress
    	// bar shows until parse_result picks one of them.
    	merchant_detail_no_connection = (RelativeLayout) getView().findViewById(R.id.no_connection);
    	merchant_detail_no_connection.setVisibility(View.GONE);
    	
    	merchant_detail_view = (LinearLayout) getView().findViewById(R.id.merchant_detail_view);
    	merchant_detail_view.setVisibility(View.GONE);
        
    	
    	//Show the progress bar while loading
    	mProgressBar = (ProgressBar) getActivity().findViewById(R.id.progressMerchantDetailStatus);
    	// The bar is looked up in the activity's layout, not in this fragment's view, and
    	// bringToFront draws it above its siblings while the request runs.
    	mProgressBar.setVisibility(View.VISIBLE);
		mProgressBar.bringToFront();
		
    	webUrl1 = (TextView) getView().findViewById(R.id.webUrl1);
    	webUrl2 = (TextView) getView().findViewById(R.id.webUrl2);
    	webUrl3 = (TextView) getView().findViewById(R.id.webUrl3);
    	
    	urlArray[0] = webUrl1;
    	urlArray[1] = webUrl2;
    	urlArray[2] = webUrl3;
    	
    	phoneNum1 = (TextView) getView().findViewById(R.id.phone_num1);
    	phoneNum2 = (TextView) getView().findViewById(R.id.phone_num2);
    	phoneNum3 = (TextView) getView().findViewById(R.id.phone_num3);
    	mobileNum1 = (TextView) getView().findViewById(R.id.phone_num_mobile1);
    	mobileNum2 = (TextView) getView().findViewById(R.id.phone_num_mobile2);
    	
    	//Merchant passed in by the calling activity
		Intent data = getActivity().getIntent();
		// The extras use the same key strings as the JSON reply fields; a missing extra gives
		// null.
		String merchant_name = data.getStringExtra(TAG_Merchant_Name);
		merchant_id = data.getStringExtra(TAG_Merchant_Id);
		
		// A new SendJsonData is created for each request, with this fragment passed as its
		// callback receiver.
		SendJsonData loadMerchantDetail=new SendJsonData(this, getString(R.string.key_hmac), function_name);
		loadMerchantDetail.execute(getString(R.string.url_bis_host), merchant_id);
		
		TextView lblName = (TextView) getView().findViewById(R.id.merchant_name);
		// The name comes straight from the intent, so it still shows when the detail request
		// fails.
		lblName.setText(merchant_name);
		
    }
	
	@Override
	public void onResume() 
	{
	    super.onResume();
	    
	    // Listeners are attached on every resume; calling setOnClickListener again replaces the
	    // earlier listener on the same view.
	    setListenerForButtons(getView());
	}
	

	/**
	 * Each phone handler removes dashes and parentheses from the shown text before building a tel:
	 * URI; ACTION_CALL dials directly, without a confirmation screen.
	 */
	private void setListenerForButtons(View view) {
		
		//Phone Number Calling Intent
		phoneNum1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    
		    // Example: "(03) 1234-5678" becomes "03 12345678", since only the characters -, ( and
		    // ) are removed and spaces stay.
		    String phoneNo = phoneNum1.getText().toString().replaceAll("[-()]", "");
		    		    
		    try {
				    Intent callIntent = new Intent(Intent.ACTION_CALL);
				    callIntent.setData(Uri.parse("tel:" + phoneNo));
				    startActivity(callIntent);
				} 
				catch (ActivityNotFoundException activityException) 
				{
					  // Only a missing dialer app is caught; the failure is logged and the user
					  // sees nothing.
					  Log.e("Calling  Phone Number", "Call failed", activityException);
				}
		    }
		});
		
		phoneNum2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    
		    String phoneNo = phoneNum2.getText().toString();
		    
		    try {
				    Intent callIntent = new Intent(Intent.ACTION_CALL);
				    callIntent.setData(Uri.parse("tel:" + phoneNo.replaceAll("[-()]", "")));
				    startActivity(callIntent);
				} catch (ActivityNotFoundException activityException) {
				  Log.e("Calling  Phone Number", "Call failed", activityException);
				}
		    }
		});
		
		phoneNum3.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    
		    String phoneNo = phoneNum3.getText().toString();
		    
		    try {
				    Intent callIntent = new Intent(Intent.ACTION_CALL);
				    callIntent.setData(Uri.parse("tel:" + phoneNo.replaceAll("[-()]", "")));
				    startActivity(callIntent);
				} catch (ActivityNotFoundException activityException) {
				  Log.e("Calling  Phone Number", "Call failed", activityException);
				}
		    }
		});
		
		mobileNum1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    
		    String phoneNo = mobileNum1.getText().toString();
		    
		    try {
				    Intent callIntent = new Intent(Intent.ACTION_CALL);
				    callIntent.setData(Uri.parse("tel:" + phoneNo.replaceAll("[-()]", "")));
				    startActivity(callIntent);
				} catch (ActivityNotFoundException activityException) {
				  Log.e("Calling  Phone Number", "Call failed", activityException);
				}
		    }
		});
		
		mobileNum2.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    
		    String phoneNo = mobileNum2.getText().toString();
		    
		    try {
		    Intent callIntent = new Intent(Intent.ACTION_CALL);
		    callIntent.setData(Uri.parse("tel:" + phoneNo.replaceAll("[-()]", "")));
		    startActivity(callIntent);
		} catch (ActivityNotFoundException activityException) {
		  Log.e("Calling  Phone Number", "Call failed", activityException);
		}
		    }
		});
		
		//Email Intent
		final TextView email=(TextView)view.findViewById(R.id.email);
		
		email.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
        		
				// The message/rfc822 type limits the chooser to apps that handle email, and
				// EXTRA_EMAIL takes the address as a one-element array.
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{email.getText().toString()});
				i.putExtra(Intent.EXTRA_SUBJECT, "Inquiry from RapidKL Travel Guide User");
				try {
					startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
				}
		
			}
        });
		
		
		//Web Button Intent
		
		webUrl1.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
		
				String url = webUrl1.getText().toString();
			    if (!url.startsWith("http://") && !url.startsWith("https://"))
			         url = "http://" + url;
				Uri uriUrl = Uri.parse(url);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,uriUrl);
				try{
				 // If no app can open the link, the tap does nothing.
				 startActivity(browserIntent);
				 }catch (ActivityNotFoundException ex) {
					}
			}
        });
		
		webUrl2.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
				String url = webUrl2.getText().toString();
			    if (!url.startsWith("http://") && !url.startsWith("https://"))
			         url = "http://" + url;
				Uri uriUrl = Uri.parse(url);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				try{
				startActivity(launchBrowser);
				 }catch (ActivityNotFoundException ex) {
					}
 
			}
        });
		
		webUrl3.setOnClickListener(new View.OnClickListener() {
			@Override
        	public void onClick(View v) {
				String url = webUrl3.getText().toString();
			    if (!url.startsWith("http://") && !url.startsWith("https://"))
			         url = "http://" + url;
				Uri uriUrl = Uri.parse(url);
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				try{
				 startActivity(launchBrowser);
				 }catch (ActivityNotFoundException ex) {
					}
			}
        });
		
      //Refresh Button on the center
        ImageButton btnRefresh = (ImageButton) getView().findViewById(R.id.btnRefreshConnection);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
		 
			@Override
			public void onClick(View view) {
				
				// Refresh repeats the first request with the same merchant_id; when it succeeds,
				// parse_result swaps the no-connection panel back to the detail view.
				SendJsonData loadMerchantDetail=new SendJsonData(FragmentMerchantDetail.this, getString(R.string.key_hmac), function_name);
				loadMerchantDetail.execute(getString(R.string.url_bis_host), merchant_id);
				
				}
			});
	}

	/**
	 * The fields below are filled from the latest reply by parse_result. merchant_id comes from
	 * the intent and is reused by refresh, format_url and authentication.
	 */
	private String merchant_email;
	private String merchant_phone;
	private String merchant_id;
	private String business_activity;
	
	
	@Override
	public void parse_result(String result) {
		
		// These views are looked up once for each reply.
		TextView email = (TextView)getView().findViewById(R.id.email);
		TextView biz_activity = (TextView)getView().findViewById(R.id.business_activity);
		TextView address = (TextView)getView().findViewById(R.id.address);
		TextView cntct_person = (TextView)getView().findViewById(R.id.contact_person);
		TextView oprhr = (TextView)getView().findViewById(R.id.oprhr);
		
		
		try {
			
			//Hide Progress Bar when it done
			mProgressBar.setVisibility(View.GONE);
			// An empty reply goes to the no-connection branch. A null reply throws here and
			// reaches the catch block, which shows the same panel. A code other than "00" leaves
			// the detail view visible but unfilled.
			if(result.length()>0){
				
				merchant_detail_view.setVisibility(View.VISIBLE);
				merchant_detail_no_connection.setVisibility(View.GONE);
				
				
				JSONObject jObjResult = new JSONObject(result);
				String respCode=jObjResult.getString(TAG_Merchant_Detail_Rslt);
				if(respCode.equalsIgnoreCase("00")){
					
					JSONArray merchantDetailnArray = jObjResult.getJSONArray(TAG_Merchant_Detail);
					// Every array element writes to the same views, so when there are several
					// entries the last one's text is what stays shown.
					for(int i=0;i<merchantDetailnArray.length();i++){
						JSONObject merchant= merchantDetailnArray.getJSONObject(i);
						
						business_activity= merchant.getString(TAG_Business_Activity).trim();
						merchant_email= merchant.getString(TAG_Email);
						merchant_phone=merchant.getString(TAG_Phone_Mobile);
						String contactPerson= merchant.getString(TAG_Contact_Person);
						
						// A trailing comma is stripped from every part so the added separators are
						// not doubled. addr1 always gets ", ", and an empty addr2 or addr3 is
						// skipped; the country is not used. Example: "A1,", "", "A3", postcode
						// "P", city "C", state "S" give "A1, A3, P C, S".
						String addr1=merchant.getString(TAG_Addr1).trim().replaceAll(",$", "")+", ";
						String addr2=merchant.getString(TAG_Addr2).trim().replaceAll(",$", "");
						String addr3=merchant.getString(TAG_Addr3).trim().replaceAll(",$", "");
						if(!addr2.isEmpty()){
							addr2=addr2+", ";
						}
						if(!addr3.isEmpty()){
							addr3=addr3+", ";
						}
						String addr=addr1+addr2+addr3+
								merchant.getString(TAG_PostCode).trim().replaceAll(",$", "")+" "+merchant.getString(TAG_City).trim().replaceAll(",$", "")+", "+
								merchant.getString(TAG_StateName).trim().replaceAll(",$", "");
						String strOprhr=merchant.getString(TAG_Oprhr);
						String contactOffice=merchant.getString(TAG_Contact_office);
						
						biz_activity.setText(business_activity);
						if(!business_activity.equals("")){
							biz_activity.setText(business_activity);
						} else {
							biz_activity.setVisibility(View.GONE);
						}
						email.setText(merchant_email);
						address.setText(addr);
						cntct_person.setText(contactPerson);
						// Operation hours arrive as HTML, so Html.fromHtml renders markup such as
						// line breaks instead of showing the tags.
						oprhr.setText(Html.fromHtml(strOprhr));
												
						//Contact Office Splitting Function
						Boolean found = contactOffice.contains("<br/>");
						
						// position stores the indexes of the first two "<br/>" separators and
						// pointer counts all of them. The +5 offsets below skip the five
						// characters of "<br/>".
						int pointer = 0;
						int k = -1; 
						int position[] = new int[2];
						
						
						// With no office number, the office row and both extra number rows are
						// hidden.
						if(contactOffice.isEmpty()) {
							
							TableRow cntOffice1 = (TableRow)getView().findViewById(R.id.row_contact_office);
							cntOffice1.setVisibility(View.GONE);
							
							TableRow cntOffice2 = (TableRow)getView().findViewById(R.id.row_phone_num2);
							cntOffice2.setVisibility(View.GONE);
							
							TableRow cntOffice3 = (TableRow)getView().findViewById(R.id.row_phone_num3);
							cntOffice3.setVisibility(View.GONE);
							
						} else if(found) {
							
					    	
				    	    while((k = contactOffice.indexOf("<br/>", k+1)) != -1){
				    	      if(pointer<2){
				    	        position[pointer] = k;
				    	      
				    	      }
				    	      pointer++;
				    	    }
				    	    
				    	    // Example: "1<br/>2<br/>3" gives position {1, 7}, so the three slots
				    	    // get "1", substring(6, 7) = "2" and substring(12) = "3".
				    	    String phoneNo1=contactOffice.substring(0, position[0]);
				    	    phoneNum1.setText(phoneNo1);
				    	    
				    	    
				    	    // position[1] stays 0 when there is only one separator, because a
				    	    // second separator can never sit at index 0. Example: "111<br/>222"
				    	    // puts "222" in phoneNum2 and hides phoneNum3.
				    	    if(position[1]!=0){
				    	    	
				    	    	phoneNum2.setText(contactOffice.substring(position[0]+5,position[1]));
				    	    	phoneNum3.setText(contactOffice.substring(position[1]+5));
				    	    	
					    	} else {
					    		String phoneNo2=contactOffice.substring(position[0]+5);
					    		phoneNum2.setText(phoneNo2);
					    		phoneNum3.setVisibility(View.GONE);
					    	}
					    	
				    	    	    	    
					    	} else {
					    		
					    		// A single number with no separator fills the first slot alone.
					    		phoneNum1.setText(contactOffice);
					    		phoneNum2.setVisibility(View.GONE);
					    		phoneNum3.setVisibility(View.GONE);
					    	}
						
						// getJSONArray throws when the key is missing, which sends the whole reply
						// to the catch block and the no-connection panel.
						JSONArray merchant_web = merchant.getJSONArray(TAG_MerchantWebList);

						// The layout has only three URL slots, so entries past the third are not
						// shown.
						for(int j=0;j<merchant_web.length() && j<urlArray.length;j++)
						{
							JSONObject url= merchant_web.getJSONObject(j);
							
							urlArray[j].setText(url.getString("WebSiteUrl"));
							
							
						}
						
						for (TextView value : urlArray) {
							
							if(value.getText().equals("") || value.getText().equals(null)) {
			    				value.setVisibility(View.GONE);
			    			}
					
						}
						

						// An empty mobile field hides the mobile row; otherwise a "<br/>" splits
						// it into two numbers, as with the office field.
						if(merchant_phone.isEmpty()){
							TableRow tableRow = (TableRow)getView().findViewById(R.id.mobile_phone);
							tableRow.setVisibility(View.GONE);
							
						} else {
							Boolean brFound = merchant_phone.contains("<br/>");
							
							int pointer1 = 0;
							int k1 = -1; 
							int position1[] = new int[1];
							
							if(brFound) {
						    	
					    	    while((k1 = merchant_phone.indexOf("<br/>", k1+1)) != -1){
					    	      if(pointer1<1){
					    	        position1[pointer1] = k1;
					    	        
					    	      }
					    	      
					    	    }
					    	    		    	    
					    	    // With one separator, mobileNum1 gets the text before it and
					    	    // mobileNum2 the text after its five characters.
					    	    String mobilePhoneNo1=merchant_phone.substring(0, position1[0]);
					    	    mobileNum1.setText(mobilePhoneNo1);
					    	   
					    	    if(position1[0]!=0){
					    	    	mobileNum2.setText(merchant_phone.substring(position1[0]+5));
						    	}
						    	 	    
						    	} else {
						    		mobileNum1.setText(merchant_phone);
						    		mobileNum2.setVisibility(View.GONE);
						    	}
							
						}
						// When both the mobile and office numbers are empty, the office row hidden
						// earlier is shown again.
						if(merchant_phone.isEmpty() && contactOffice.isEmpty()){
							TableRow cntOffice1 = (TableRow)getView().findViewById(R.id.row_contact_office);
							cntOffice1.setVisibility(View.VISIBLE);
						}

					}}
				
				
			} else {
				
				// Empty reply: the no-connection panel is shown, and its refresh button repeats
				// the request.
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
		URLS=urls;
		// Example: host "H" and merchant id "42" give "H/LoadMerchantDetail/42".
		String url=String.format("%s%s", urls[0],function_name);
		return url.concat(merchant_id);
	}
	
	@Override
	public String authentication() {
		// Same path as format_url without the host, e.g. "/LoadMerchantDetail/42".
		String sData=String.format("%s%s", function_name,merchant_id);
		return sData;
	}
	
}
