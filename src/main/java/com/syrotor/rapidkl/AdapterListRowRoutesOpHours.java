/*
 * Builds the operating-hours rows for one station, one row per destination string. For each row,
 * getView reads the station code from the hosting Activity's intent extra "stationCode" and opens
 * a DatabaseHandler. From it the row loads the opening-hour records, the station and its sub-line
 * for that code and destination. The station name, destination and line-coloured title bar come
 * from those lookups. The first OpHours record fills the weekday block and a second record, when
 * present, fills the weekend block; helpers map a line code to a background and an icon, and a day
 * number to a weekday name.
 */
package com.syrotor.rapidkl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotor.rapidkl.database.DatabaseHandler;
import com.syrotor.rapidkl.database.OpHours;
import com.syrotor.rapidkl.database.Station;

import java.util.List;

public class AdapterListRowRoutesOpHours extends ArrayAdapter<String> {

	private final Activity context;
	/**
	 * Destinations indexed by list position; an empty string means the row shows no destination
	 * label.
	 */
	private final String[] destinations;

	public AdapterListRowRoutesOpHours(Activity context, String[] object) {
		super(context, R.layout.fragment_routes_ophours, object);
		this.context = context;
		this.destinations = object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.adapter_listrow_routes_ophours,
					null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.stationTitleBar = (RelativeLayout) rowView.findViewById(R.id.stationTitleBar);
			viewHolder.dayGroupWeekday = (LinearLayout) rowView.findViewById(R.id.dayGroupWeekday);
			viewHolder.dayGroupWeekend = (LinearLayout) rowView.findViewById(R.id.dayGroupWeekend);
			viewHolder.stationName = (TextView) rowView.findViewById(R.id.stationName);
			viewHolder.stationDestination = (TextView) rowView.findViewById(R.id.stationDestination);
			viewHolder.dayTitle = (TextView) rowView.findViewById(R.id.dayTitle);
			viewHolder.txtOpenTime = (TextView) rowView.findViewById(R.id.txtOpenTime);
			viewHolder.txtCloseTime = (TextView) rowView.findViewById(R.id.txtCloseTime);
			viewHolder.publicHolidayTitle = (TextView) rowView.findViewById(R.id.publicHolidayTitle);
			viewHolder.txtWeekendOpenTime = (TextView) rowView.findViewById(R.id.txtWeekendOpenTime);
			viewHolder.txtWeekendCloseTime = (TextView) rowView.findViewById(R.id.txtWeekendCloseTime);
			viewHolder.imViewlineIcon = (ImageView) rowView.findViewById(R.id.lineIcon);
			
			rowView.setTag(viewHolder);
		}
		
		// The adapter does not hold the station code; every row reads it from the Intent that
		// started the Activity.
		String stationCode = context.getIntent().getStringExtra("stationCode");
		String dest = destinations[position];
		
		// fill data
		DatabaseHandler dbh = new DatabaseHandler(getContext());
		List<OpHours> ops = dbh.getOpHoursList(stationCode, dest);
		Station station = dbh.getStation(stationCode);
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// The list must hold at least one record, since get(0) is read without a size check.
		OpHours op1 = ops.get(0);
		
		// update routes title bar
		DatabaseHandler.SubLine line = dbh.getSubLineCode(stationCode);
		
		// An empty destination hides the label with GONE so it takes no space; a destination X is
		// shown as "to X".
		if (dest.length() > 0) {
			holder.stationDestination.setVisibility(View.VISIBLE);
			holder.stationDestination.setText("to "+dest);
		} else {
			holder.stationDestination.setVisibility(View.GONE);
		}

		holder.stationName.setText(station.get_stationName());
		holder.stationTitleBar.setBackgroundResource(getStationTitleBarStyle(line.lineCode));
		holder.imViewlineIcon.setImageResource(getStationTitleBarIcon(line.lineCode));
		// end update routes title bar

		holder.dayTitle.setText(String.format("%s - %s", getDayOfWeekText(op1.get_weekdayStart()), getDayOfWeekText(op1.get_weekdayEnd())));
		holder.txtOpenTime.setText(op1.get_openHour());
		holder.txtCloseTime.setText(op1.get_closeHour());
		

		// Only the first two records are used: the first for the weekday block and the second, if
		// any, for the weekend block, which is hidden when there is just one.
		if (ops.size() > 1) {
			OpHours op2 = ops.get(1);
			holder.dayGroupWeekend.setVisibility(View.VISIBLE);
			holder.txtWeekendOpenTime.setText(op2.get_openHour());
			holder.txtWeekendCloseTime.setText(op2.get_closeHour());
		} else {
			holder.dayGroupWeekend.setVisibility(View.GONE);
		}

		return rowView;
	}

	/**
	 * Days 1 to 6 map to Monday to Saturday; any other value, such as 0 or 7, falls through to
	 * Sunday.
	 */
	private String getDayOfWeekText(int iweek) {
		String sweek = "";
		switch (iweek) {
		case 1:
			sweek = "Monday";
			break;
		case 2:
			sweek = "Tuesday";
			break;
		case 3:
			sweek = "Wednesday";
			break;
		case 4:
			sweek = "Thursday";
			break;
		case 5:
			sweek = "Friday";
			break;
		case 6:
			sweek = "Saturday";
			break;
		default:
			sweek = "Sunday";
			break;
		}
		return sweek;
	}
	
	// change color for each line of station header
	private int getStationTitleBarStyle(String lineCode) {
		// Matching ignores case, so "kj" works as well as "KJ"; a code matching none of KJ, AG, MR
		// and BS returns 0.
		int bg_color = 0;
		if (lineCode.compareToIgnoreCase("KJ") == 0) {
			bg_color = R.drawable.op_hr_title_kj_bg;
		} else if (lineCode.compareToIgnoreCase("AG") == 0) {
			bg_color = R.drawable.op_hr_title_ag_bg;
		} else if (lineCode.compareToIgnoreCase("MR") == 0) {
			bg_color = R.drawable.op_hr_title_mr_bg;
		} else if (lineCode.compareToIgnoreCase("BS") == 0) {
			bg_color = R.drawable.op_hr_title_bus_bg;
		}
		return bg_color;
	}
	
	/**
	 * Unlike the background lookup, BS has no branch here, so bus stations get 0 like any unknown
	 * code.
	 */
	private int getStationTitleBarIcon(String lineCode) {
		int icon = 0;
		if (lineCode.compareToIgnoreCase("KJ") == 0) {
			icon = R.drawable.notification_icon_kj;
		} else if (lineCode.compareToIgnoreCase("AG") == 0) {
			icon = R.drawable.notification_icon_ag;
		} else if (lineCode.compareToIgnoreCase("MR") == 0) {
			icon = R.drawable.notification_icon_mr;
		}
		return icon;
	}

	/**
	 * Holds the child views found once at inflation, so recycled rows reuse them without new
	 * lookups.
	 */
	static class ViewHolder {
		public RelativeLayout stationTitleBar;
		public TextView stationName;
		public TextView stationDestination;
		public LinearLayout dayGroupWeekday;
		public LinearLayout dayGroupWeekend;
		public TextView dayTitle;
		public TextView txtOpenTime;
		public TextView txtCloseTime;
		public TextView publicHolidayTitle;
		public TextView txtWeekendOpenTime;
		public TextView txtWeekendCloseTime;
		public ImageView imViewlineIcon;
	}
}
