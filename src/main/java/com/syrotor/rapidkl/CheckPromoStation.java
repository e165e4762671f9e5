/*
 * Asks the server whether one station has a promotion, sending the request from the constructor
 * through SendJsonData with this object as the ParseJsonResult. The answer lands in hasPromo,
 * which isPromoStation reads, and endProgress lets a caller wait briefly for the request first.
 */
package com.syrotor.rapidkl;

import android.content.Context;

import com.syrotor.rapidkl.util.ParseJsonResult;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPromoStation implements ParseJsonResult {
	
	private static int _inputVersion;
	
	public static String _respVersion;
	public static int _max_index;
	
	private String[] URLS;
	private String _function_name = "/CheckPromoRapidRetail/";
	/**
	 * Stays "0" unless a reply with result code "00" is parsed, and only the exact value "1"
	 * counts as a promotion.
	 */
	private String hasPromo = "0";
	private SendJsonData checkPromoStation = null;
	
	public CheckPromoStation(Context context, String station_code)
	{
		
		checkPromoStation = new SendJsonData(
				this, context.getString(R.string.key_hmac), _function_name);
		String baseurl = context.getString(R.string.url_ep_host);
		checkPromoStation.execute(
				new String[]{baseurl, station_code}
				);
	}

	@Override
	public void parse_result(String result) {
		if(result.length() > 0)
		{
			JSONObject jObjResult = null;
			try {
				jObjResult = new JSONObject(result);
				if(jObjResult.getString("CheckPromoRapidRetailResult").equalsIgnoreCase("00"))
				{
					hasPromo = jObjResult.getString("haspromo");
				}				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public String format_url(String... urls) {
		this.URLS = urls;
		String url = String.format("%s%s%s", urls[0], this._function_name, urls[1]);
		return url;
	}
	
	@Override
	public String authentication() {
		String sData = String.format("%s%s", this._function_name, this.URLS[1]);
		return sData;
	}

	public boolean isPromoStation()
	{
		return hasPromo.equals("1");
	}
	
	public void endProgress()
	{
		try {
			// Any exception, including a timeout, is swallowed, so afterwards hasPromo may still
			// hold its default "0".
			checkPromoStation.get(500, TimeUnit.MILLISECONDS); //wait up to 500ms for the request to finish
		} catch (Exception ex) {}
	}
}
