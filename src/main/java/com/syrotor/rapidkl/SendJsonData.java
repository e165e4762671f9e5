/*
 * Runs one HTTP request off the UI thread for a ParseJsonResult. It asks that object for the URL,
 * built from the execute arguments, and for the authentication data. It sends both through the
 * shared HTTPConnection with the given key and returns the response to parse_result on the UI
 * thread.
 */
package com.syrotor.rapidkl;

import android.os.AsyncTask;

import com.syrotor.rapidkl.util.HTTPConnection;
import com.syrotor.rapidkl.util.ParseJsonResult;

public class SendJsonData extends AsyncTask<String, Void, String>{
	private String key_mac;
	private String function_name;
	private ParseJsonResult parentClass;
	
	
	public SendJsonData(ParseJsonResult parentClass, String key_mac, String function_name){
		this.parentClass = parentClass;
		this.key_mac = key_mac;
		this.function_name = function_name;
	}
	
	@Override
	protected String doInBackground(String... urls){
		String url = parentClass.format_url(urls);
		String sendData = parentClass.authentication();
		String parentClassName = parentClass.getClass().getName();
		String result = HTTPConnection.getInstance().getResponse(parentClassName, url, sendData, key_mac);
		return result;
	}
	
	@Override
	protected void onPostExecute(String result){
		
		try{
			parentClass.parse_result(result);
		} catch(Exception e){
			e.printStackTrace();
		}

		// Cleared after the single run, since an AsyncTask executes only once.
		parentClass = null;
		key_mac = null;
		function_name = null;
	}
}
