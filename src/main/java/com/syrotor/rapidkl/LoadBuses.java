/*
 * Downloads bus stops page by page into the local station table while a dialog shows progress. The
 * constructor reads the page count and input version from CheckDownloadBuses and starts the inner
 * AsyncTask right away. The task fetches pages 0, 1, and so on, upserts each page's stops, and
 * publishes the page index to the dialog's bar. After the last page it records the row count and
 * response version as the bus table version. An empty or failing page ends the run with connLost
 * set, which makes onPostExecute bring the bus bar back.
 */
package com.syrotor.rapidkl;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.database.Station;
import com.syrotor.rapidkl.database.TableVersion;
import com.syrotor.rapidkl.util.HTTPConnection;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadBuses {
	public ProgressDialog progressBar;
    Button btnStartProgress;
    /**
     * Volatile because endProgress clears it on the UI thread while the background loop reads it,
     * and the loop tests it only between pages.
     */
    private volatile boolean continueProgress = true;
    /**
     * Index of the next page to fetch, from 0 to _maxIndex - 1; only the background loop advances
     * it.
     */
    private volatile int myProgress = 0;
    private SendJsonData_LoadBuses loadBuses = null;
    private volatile boolean connLost = false;
    
    public String _respVersion;
    int inputVersion = CheckDownloadBuses.getinputVersion();
    public int _inputVersion,  _max_index;
    
	private Dialog _dialog;
	final int _maxIndex;
	private Button _cancelButton;
	private ProgressBar _progressBar;
	
	/**
	 * The dialog must already hold inner_button and inner_progress_bar, because the task callbacks
	 * use them from the moment execute is called here.
	 */
	public LoadBuses(Dialog dialog){
		this._dialog = dialog;
		_maxIndex = CheckDownloadBuses._max_index;
		_cancelButton = (Button) dialog.findViewById(R.id.inner_button);
		_progressBar = (ProgressBar) dialog.findViewById(R.id.inner_progress_bar);
		
		loadBuses = new SendJsonData_LoadBuses(_maxIndex);
        loadBuses.execute(_dialog.getContext().getString(R.string.url_ep_host), Integer.toString(inputVersion), "0");	
        Log.d("inputVersion", Integer.toString(inputVersion));
	}
	
	/**
	 * After this the view fields are null, so no task callback may touch them later.
	 */
	public void closeDialog(){
		_dialog.dismiss();
		_progressBar = null;
		_dialog = null;
		_cancelButton = null;
	}
	
	/**
	 * On a cancelled task get throws CancellationException at once, and the empty catch absorbs
	 * that like a timeout. AsyncTask then calls onCancelled instead of onPostExecute, so
	 * closeDialog does not run on this path.
	 */
	public void endProgress(){
		continueProgress = false;
		
		try{
			loadBuses.cancel(true);
			loadBuses.get(500, TimeUnit.MILLISECONDS);
		}
		catch (Exception e){
			
		}
	}
	
	class SendJsonData_LoadBuses extends AsyncTask<String, Integer, String> {
		final double _maxDivision;
		
		SendJsonData_LoadBuses(int _maxIndex){
			// Percent per page: with _maxIndex 20 it is 5.0. With 0 it is infinite, but then the
			// loop never runs and nothing is published.
			_maxDivision = (double)100/_maxIndex;		
		}

		@Override
        protected void onPreExecute(){
            super.onPreExecute();                                    		
            _cancelButton.setEnabled(true);
		}
                
        
        @Override
        protected void onProgressUpdate(Integer... values){
        	// Page 3 of 20 gives 3 * 5.0 = 15, with the secondary bar at 20. The index published
        	// is the page about to be fetched, so the bar trails by one page.
        	int progress = (int)(values[0] * _maxDivision);
        	_progressBar.setProgress(progress);
        	_progressBar.setSecondaryProgress(progress + 5);
        }

        @Override
        protected void onPostExecute(String result){
        	closeDialog();
        	
        	if (connLost){
        		FragmentRoutesMenu.displayBusBar();
        	}
        }

        @Override
        protected String doInBackground(String... params){
        	
        	String next_record = null;
        	while (myProgress < _maxIndex && continueProgress){
        		try{
        			connLost = false;
        			
		        	publishProgress(myProgress);
		        	next_record = getNextRecord(myProgress, params[0], params[1]);
		        	// A null response throws here and takes the catch path.
		        	if (next_record.length() > 0)
		        		insertUpdate_DBbusStation(next_record);
		        	else {
		        		continueProgress = false;
		        		connLost = true;
		        		return next_record;
		        	}
        		}
        		catch (Exception e){
        			// A failed page ends the download like an empty response: onPostExecute closes
        			// the dialog and shows the bus bar again, and the download is not marked complete.
        			continueProgress = false;
        			connLost = true;
        			Log.e("ProgressFail", e.getMessage(), e);
        			return next_record;
        		}
	        	
	        	// Runs after the last page is stored, e.g. at myProgress 19 when _maxIndex is 20,
	        	// so the row count covers every page. The version row is added when getBusVersion
	        	// is 0 and updated otherwise.
	        	if ((myProgress + 1) == _maxIndex){
	        		TransparentProgressDialog.setDownloadCompleteStatus(true);
	        		DatabaseHandler dbHandler = new DatabaseHandler(_dialog.getContext());	        		
	        		int rows = dbHandler.getNumberOfRowsCount("station");
	        		Log.i("total row", Integer.toString(rows));
	        		
	        		if (dbHandler.getBusVersion() == 0)
	        			dbHandler.addTableVersion(new TableVersion("station_bus" ,rows, Double.valueOf(CheckDownloadBuses._respVersion), "bus"));
	        		else
	        			dbHandler.updateTableVersion(new TableVersion("station_bus" ,rows, Double.valueOf(CheckDownloadBuses._respVersion), "bus"));
	        	}
	        	
	        	myProgress++;
	        }
	        
        	return next_record;
        }
        
        private String getNextRecord(int counter, String hostUrl, String inputVersion){
        	// With version 3 and counter 7 the URL is host + /LoadBuses/3/7 and sendData is the
        	// same path without the host.
        	String url = String.format("%s%s%s/%s", hostUrl, "/LoadBuses/", inputVersion, String.valueOf(counter));
        	String sendData = String.format("%s%s/%s", "/LoadBuses/", inputVersion, String.valueOf(counter));
        	String parentClassName = getClass().getName();
			
        	String result = HTTPConnection.getInstance().getResponse(parentClassName, url, sendData, _dialog.getContext().getString(R.string.key_hmac));
        	return result;
        }
        
        private void insertUpdate_DBbusStation(String result){
			if (result.length() > 0){
				DatabaseHandler dbHandler = new DatabaseHandler(_dialog.getContext());    			    			
				
				JSONObject jObjResult = null;
				try {
					jObjResult = new JSONObject(result);	    		

					// Only result code 00, in any case, is stored; any other code leaves the table
					// unchanged for this page.
					if (jObjResult.getString("LoadBusesResult").equalsIgnoreCase("00")){
						JSONArray stopListArray = jObjResult.getJSONArray("stopList");
						
						for (int i = 0; i < stopListArray.length(); i++){
				    		JSONObject station = stopListArray.getJSONObject(i);
				    		String station_code = station.getString("stop_id");
				    		String station_name = station.getString("name");
				    		String station_latitude = station.getString("latittude");
				    		String station_longitude = station.getString("longitude");
				    		
				    		// The update runs first, and addStation runs only when the update
				    		// changed 0 rows.
				    		if (dbHandler.updateBusStation(new Station("BS", station_code, station_name, "", "", 0, station_latitude, station_longitude, DatabaseHandler.busStation)) == 0){
				    			dbHandler.addStation(new Station("BS", station_code, station_name, "", "", 0, station_latitude, station_longitude, DatabaseHandler.busStation));  
				    		}
						}
					}
				}
				catch (JSONException e) {
		    		// A missing key or bad JSON skips the rest of this page and keeps stops
		    		// already written; the loop then moves on to the next page.
		    		e.printStackTrace();
		    	}		
			}
        }
	} 
}
