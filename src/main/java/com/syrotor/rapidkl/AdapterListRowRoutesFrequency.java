/*
 * Binds an array of RailFrequency records to list rows, each showing a time window and a frequency
 * in minutes. When the list offers no recycled view, getView inflates a row and caches its two
 * text views in a ViewHolder stored as the view's tag. On every call it refills those views from
 * the record at the given position.
 */
package com.syrotor.rapidkl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrotor.rapidkl.database.RailFrequency;

public class AdapterListRowRoutesFrequency extends ArrayAdapter<RailFrequency>{

	  private final Activity context;
	  private final RailFrequency[] frequency;
	  
	  public AdapterListRowRoutesFrequency(Activity context, RailFrequency[] object) {
		super(context,R.layout.fragment_routes_frequency,object);
		this.context  	= context;
		this.frequency 	= object;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		View rowView        = convertView;
		
	    // reuse views
	    if (rowView == null) {
	      LayoutInflater inflater = context.getLayoutInflater();
	      rowView = inflater.inflate(R.layout.adapter_listrow_routes_frequency, null);
	      // configure view holder
	      ViewHolder viewHolder = new ViewHolder();
	      viewHolder.txtTime 	= (TextView) rowView.findViewById(R.id.txtTime);
	      viewHolder.txtFreq 	= (TextView) rowView.findViewById(R.id.txtFreq);

	      // The tag lets later calls for a recycled row skip the findViewById lookups.
	      rowView.setTag(viewHolder);
	    }

	    // fill data
	    RailFrequency freq 		= frequency[position];
	    ViewHolder holder 		= (ViewHolder) rowView.getTag();
	    // A frequency of 5 becomes the text "5 min".
	    holder.txtFreq.setText(String.format("%s min", String.valueOf(freq.get_frequencyInMin())));
	    holder.txtTime.setText(freq.get_timeStart()+" - "+freq.get_timeEnd());

	    return rowView;
	  }
	  
	  static class ViewHolder {
		public TextView txtTime;
		public TextView txtFreq;
	  }
}
