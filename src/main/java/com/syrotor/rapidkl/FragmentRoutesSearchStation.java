/*
 * Lists stations from the local database so the user can pick a route endpoint, and narrows the
 * list as filter text is typed. Tapping a row wraps the chosen Station in an intent bundle and
 * hands it to fragmentTaskCompleted with the "Routes" tag.
 */
package com.syrotor.rapidkl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.database.Station;

import java.util.ArrayList;
import java.util.List;

public class FragmentRoutesSearchStation extends BaseNestedFragment {

	ListView stationList;
	public List<Station> stationDataList = new ArrayList<Station>();
	AdapterListRowSearchStation adapter;
	Editable editableText;

	private static final String TAG_NearbyStationCode = "nearby_station_code";
	private static final String TAG_StationCode = "station_code";
	private static final String TAG_Id = "id";

	boolean first_loaded = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_routes_search_station,
				container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final DatabaseHandler dbh = new DatabaseHandler(getActivity());

		// The first display uses an empty filter, and the text watcher below repeats the same
		// query with the typed text.
		Station[] stations = dbh.getAllStations("").toArray(new Station[0]);

		// if getActivity returns null, we prevent loading of station list
		stationList = (ListView) getView().findViewById(R.id.stationList);

		if (getActivity() != null && stations != null) {
			adapter = new AdapterListRowSearchStation(getActivity(), stations);
			stationList.setAdapter(adapter);
		}

		EditText txtFilter = (EditText) getView().findViewById(
				R.id.stationFilterText);
		txtFilter.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// After each edit the database is queried with the current text, and a new adapter
				// replaces the old one in the list. The adapter field keeps pointing at the
				// initial adapter.
				editableText = s;

				Station[] station = dbh.getAllStations(s.toString())
						.toArray(new Station[0]);
				AdapterListRowSearchStation adapter = new AdapterListRowSearchStation(
						getActivity(), station);
				stationList.setAdapter(adapter);
			}
		});
		
		stationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Return the selected station to the Routes tab
		        Intent data = new Intent("com.syrotor.rapidkl.RoutesSearchStation");
		        // The item comes from whichever adapter is current, so the position matches the
		        // filtered list.
		        Station selectedStation = (Station) stationList.getItemAtPosition(position);
		        		        
		        Bundle bundle = new Bundle();
		        // The station is stored under "selectedStation" in the bundle, and the bundle
		        // under the same key in the intent, so the receiver must unwrap both levels.
		        bundle.putSerializable("selectedStation", selectedStation);
		        data.putExtra("selectedStation", bundle);
		        
			    fragmentTaskCompleted("Routes", data);		        
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		  
		FragmentActivity containerActivity = getActivity();
		
		if (containerActivity instanceof ActionBarTabsPager)
		{
			ActionBarTabsPager actionContainer = (ActionBarTabsPager)containerActivity;
			// Clears the pager's swipe area keyed "1" on every resume, the same way the results
			// screen does.
			actionContainer.removeDisableSwipeArea("1");
		}		
	}	
}
