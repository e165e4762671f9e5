/*
 * Binds Station records to search-result rows, each showing a name and a line icon. When no
 * recycled view is given, getView inflates a row and caches its two views in a ViewHolder tag. It
 * then fills those views from the station at the given position.
 */
package com.syrotor.rapidkl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrotor.rapidkl.database.Station;

public class AdapterListRowSearchStation extends ArrayAdapter<Station> {

	private final Activity context;
	private final Station[] stations;

	public AdapterListRowSearchStation(Activity context, Station[] object) {
		super(context, R.layout.fragment_routes_search_station, object);
		this.context = context;
		this.stations = object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// reuse views
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.adapter_listrow_search_station, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			// The ids listrowStation and icListrowLine must exist in
			// adapter_listrow_search_station, or findViewById returns null.
			viewHolder.text = (TextView) rowView.findViewById(R.id.listrowStation);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.icListrowLine);

			rowView.setTag(viewHolder);
		}

		// fill data
		Station station = stations[position];
		ViewHolder holder = (ViewHolder) rowView.getTag();
		String s = station.get_stationName();
		// A null station name falls back to the feature mall name.
		if (s == null) {
			s = station.get_featureMallName();
		}
		holder.text.setText(s);
		// contentEquals is case-sensitive, so only exact upper-case codes pick an icon; mall
		// entries use the code ML.
		if (station.get_lineCode().contentEquals("KJ")) {
			holder.image.setImageResource(R.drawable.ic_listrow_line_kj);
		} else if (station.get_lineCode().contentEquals("AG")) { // ampang line
			holder.image.setImageResource(R.drawable.ic_listrow_line_ag);
		} else if (station.get_lineCode().contentEquals("MR")) { // monorail
			holder.image.setImageResource(R.drawable.ic_listrow_line_mr);
		} else if (station.get_lineCode().contentEquals("BS")) { // bus
			holder.image.setImageResource(R.drawable.ic_listrow_line_bus);
		} else if (station.get_lineCode().contentEquals("ML")) { // mall
			holder.image.setImageResource(R.drawable.ic_listrow_line_mall);
		}

		return rowView;
	}

	static class ViewHolder {
		public TextView text;
		public ImageView image;
	}
}
