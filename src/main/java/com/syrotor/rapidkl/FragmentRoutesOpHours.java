/*
 * Lists operating-hour destinations for the station passed in the activity intent's "stationCode"
 * extra. After the activity is created, the list is read through DatabaseHandler and bound to the
 * lvOpHours ListView. Each resume re-enables pager swiping by removing key "1".
 */
package com.syrotor.rapidkl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syrotor.rapidkl.database.DatabaseHandler;

public class FragmentRoutesOpHours extends BaseNestedFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_routes_ophours, container, false);

		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Any failure, such as a missing extra or a query error, is only printed, and the ListView
		// is left without an adapter.
		try
		{
			String stationCode = getActivity().getIntent().getStringExtra("stationCode");
			
			DatabaseHandler dbh = new DatabaseHandler(getActivity());
			String[] destinations = dbh.getOpHoursDestinationList(stationCode);
			
			AdapterListRowRoutesOpHours adapter = new AdapterListRowRoutesOpHours(getActivity(), destinations);
			ListView lvOpHours = (ListView) getView().findViewById(R.id.lvOpHours);
			lvOpHours.setAdapter(adapter);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
    	FragmentActivity activity = getActivity();
    	
    	// "1" is the key under which FragmentRoutesMenuStatic registers its area, so swiping works
    	// again on this page.
    	if (activity instanceof ActionBarTabsPager)
    	{
    		((ActionBarTabsPager) activity).removeDisableSwipeArea("1");
    	}
	}
}
