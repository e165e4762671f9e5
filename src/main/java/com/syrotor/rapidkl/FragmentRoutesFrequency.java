/*
 * Shows a station's train frequency timetable in tabs, one tab per day range stored for that
 * station. onActivityCreated restores or reads the station code, sets a heading from the station's
 * sub-line or line, and builds the tabs. It then loads the selected tab's rows through
 * setListViewAdapter. The selected tab index is kept across pauses and configuration changes
 * through onPause and onSaveInstanceState. onResume asks an ActionBarTabsPager host to remove a
 * swipe-disabled area.
 */
package com.syrotor.rapidkl;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.database.Line;
import com.syrotor.rapidkl.database.RailFrequency;

import java.util.List;

public class FragmentRoutesFrequency extends BaseNestedFragment {
	/**
	 * Code of the station whose frequencies are shown: read from the intent on first creation and
	 * from saved state after that.
	 */
	private String stationCode = "";
	/**
	 * Index of the selected tab; saved in onPause and onSaveInstanceState and applied again when
	 * the tabs are rebuilt.
	 */
	private int tabIndex = 0;
	/**
	 * Day ranges for the station. Tab i is tagged with the string form of i, so the change
	 * listener parses the tag back into an index into this list.
	 */
	List<RailFrequency> dayofWeekList;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_routes_frequency, container, false);

		return v;
	}	

	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
    	DatabaseHandler dbh = new DatabaseHandler(getActivity());

    	//checking on activity created based on orientation
    	if (savedInstanceState != null) {
    		tabIndex = savedInstanceState.getInt("tabState");
    		stationCode = savedInstanceState.getString("stationCode");
    	}
    	else
    	{
    		stationCode = getActivity().getIntent().getStringExtra("stationCode");
    	}
	    	try {
		        TextView txtHeadingTitle = (TextView) getView().findViewById(R.id.txtHeadingTitle);
			        	    	
		    	// Sub-line ST, or sub-line PH or line AG, gets a fixed route heading; every other
		    	// line uses its name from the database. Any lookup failure is printed and leaves
		    	// the heading unchanged.
		    	DatabaseHandler.SubLine line = dbh.getSubLineCode(stationCode);

		    	if(line.subLineCode.compareToIgnoreCase("ST") == 0){
		    		txtHeadingTitle.setText("Chan Sow Lin to Sentul Timur");
		    	}
		    	else if(line.subLineCode.compareToIgnoreCase("PH") == 0 || line.lineCode.compareToIgnoreCase("AG") == 0){
		    		txtHeadingTitle.setText("Ampang/Sri Petaling to Chan Sow Lin");
			    }
			    else{
					Line oLine = dbh.getLine(line.lineCode);
					txtHeadingTitle.setText(oLine.getLineName());
			   }
	    	} catch (Exception e) {
				e.printStackTrace();
			}


    	dayofWeekList = dbh.getFrequencyDayofWeekList(stationCode);
    	TabHost th = (TabHost)getView().findViewById(android.R.id.tabhost);
    	th.setup();

    	
      for (int i = 0, len = dayofWeekList.size(); i < len; i++)
      {
    	  RailFrequency week = dayofWeekList.get(i);
    	  
    	  // A range that starts and ends on the same day gets a single label such as "SAT";
    	  // otherwise both days show, e.g. start 1 and end 5 give "MON - FRI".
    	  if (week.get_weekdayStart() == week.get_weekdayEnd())
    	  {
    		  th.addTab(th.newTabSpec(String.valueOf(i)).setIndicator(createTabView(getActivity(), 
    				  getDayOfWeekText(week.get_weekdayStart()))).setContent(R.id.freqTab));
    	  }
    	  	else
    	  	{
    	  		TabHost.TabSpec ts = th.newTabSpec(String.valueOf(i));
    	  		ts.setContent(R.id.freqTab);
    	  		ts.setIndicator(createTabView(getActivity(), 
          			String.format("%s - %s", getDayOfWeekText(week.get_weekdayStart()), 
              		getDayOfWeekText(week.get_weekdayEnd()))));
        
    	  		th.addTab(ts);
    	  	}
    	  }
    
            //Move off the first tab so that selecting it below fires the change listener
      		if(tabIndex == 0)
      		{
    	  		th.setCurrentTab(1);
      		}
    	  th.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				int index = Integer.parseInt(tabId);
				setListViewAdapter(index, dayofWeekList.get(index).get_weekdayStart(), dayofWeekList.get(index).get_weekdayEnd());
			}
	    	  });
     
    	// setCurrentTab notifies the listener only when the tab actually changes. When tabIndex is
    	// 0, the earlier move to tab 1 is what makes this call fire onTabChanged and load the
    	// list.
    	th.setCurrentTab(tabIndex);
    	// With a single day range there is no other tab to move off, so its list is loaded here.
    	if (dayofWeekList.size() == 1)
    		setListViewAdapter(0, dayofWeekList.get(0).get_weekdayStart(), dayofWeekList.get(0).get_weekdayEnd());
    }

    
	
    /**
     * Inflates a custom tab indicator showing the given label, with no parent; the TabHost
     * attaches it when the tab is added.
     */
    private static View createTabView(final Context context, final String text)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_inner_bg, null);

        TextView tv = (TextView) view.findViewById(R.id.tabsInnerText);
        tv.setText(text);
        return view;
    }
    
   
    @Override
	public void onResume() 
	{
	    super.onResume();
	    FragmentActivity a = getActivity();
	    // Only an ActionBarTabsPager host has a swipe area to clear.
	    if(a instanceof ActionBarTabsPager) {
	    	((ActionBarTabsPager)a).removeDisableSwipeArea("1");
	    }
	}
    
    @Override
	public void onPause() {
    	super.onPause();
		TabHost th = (TabHost)getView().findViewById(android.R.id.tabhost);
    	tabIndex = th.getCurrentTab(); // Save the state of the current tab
	}
    

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save your integer
		outState.putInt("tabState", tabIndex);
		outState.putString("stationCode", stationCode);
	}
	
	/**
	 * Reads the frequency rows for the station and the given day range, then replaces the list's
	 * adapter with a new one built from them.
	 */
	private void setListViewAdapter(int index, int weekdayStart, int weekdayEnd) {
		DatabaseHandler dbh = new DatabaseHandler(getActivity());
		List<RailFrequency> freqList = dbh.getFrequencyList(stationCode, weekdayStart, weekdayEnd);

		
		AdapterListRowRoutesFrequency adapter = new AdapterListRowRoutesFrequency(
				getActivity(), freqList.toArray(new RailFrequency[0]));
		ListView lvFreq = (ListView)getView().findViewById(R.id.lvFreq);
		lvFreq.setAdapter(adapter);

	}
	/**
	 * Maps day numbers 1 to 6 to MON to SAT; any other value, such as 0 or 7, is shown as SUN.
	 */
	private String getDayOfWeekText(int iweek)
	{
		String s;
		switch (iweek) {
		case 1:
			s = "MON";
			break;
		case 2:
			s = "TUE";
			break;
		case 3:
			s = "WED";
			break;
		case 4:
			s = "THU";
			break;
		case 5:
			s = "FRI";
			break;
		case 6:
			s = "SAT";
			break;
		default:
			s = "SUN";
			break;
		}
		return s;

	}

}
