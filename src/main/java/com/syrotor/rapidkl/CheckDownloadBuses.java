/*
 * Asks the server whether a newer bus data set must be downloaded and keeps the answer in static
 * fields that other code reads. The constructor sends the request at once through SendJsonData,
 * passing itself as the ParseJsonResult. format_url must run before authentication, because it
 * stores the argument array that authentication reads.
 */
package com.syrotor.rapidkl;

import android.content.Context;

import com.syrotor.rapidkl.util.ParseJsonResult;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDownloadBuses implements ParseJsonResult {
	
	/**
	 * Static, so each new instance overwrites the version kept by the previous one.
	 */
	private static int _inputVersion;
	/**
	 * Private and starting false; parse_result is its only writer and only ever sets it to true.
	 */
	private static boolean _requiredDownload = false;
	public static String _respVersion;
	public static int _max_index;
	
	private String[] URLS;
	private String _function_name = "/CheckDownloadBuses/";
	
	public CheckDownloadBuses(Context context, int version)
	{
		_inputVersion = version;
		
		SendJsonData checkDownloadBuses = new SendJsonData(
				this, context.getString(R.string.key_hmac), _function_name);
		String baseurl = context.getString(R.string.url_ep_host);
		checkDownloadBuses.execute(
				new String[]{baseurl, Integer.toString(version)}
				);
		
	}

	@Override
	public void parse_result(String result) {
		if(result.length() > 0)
		{
			JSONObject jObjResult = null;
			try {
				jObjResult = new JSONObject(result);
				if(jObjResult.getString("CheckDownloadBusesResult").equalsIgnoreCase("00"))
				{
					if(jObjResult.getString("requiredDownload").equals("1"))
					{
						_requiredDownload = true;
						_respVersion = jObjResult.getString("respVersion");
						_max_index = Integer.parseInt(jObjResult.getString("totalIndex"));
						// The bar on the route map offers the download.
						FragmentRoutesMenu.displayBusBar();
					}
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String format_url(String... urls) {
		this.URLS = urls;
		// For arguments {"H", "7"} this builds "H/CheckDownloadBuses/7", while authentication then
		// yields "/CheckDownloadBuses/7".
		String url = String.format("%s%s%s", urls[0], this._function_name, urls[1]);
		return url;
	}
	
	@Override
	public String authentication() {
		String sData = String.format("%s%s", this._function_name, this.URLS[1]);
		return sData;
	}

	public static boolean isRequiredDownload()
	{		return _requiredDownload;
	}
	public static int getinputVersion()
	{		return _inputVersion;
	}	
}
