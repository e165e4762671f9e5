/*
 * Draws a journey result as a vertical list, one row per DataAdapterRoutesResult. The record's
 * cell type decides which of three panels a row shows: a station box, a walk or interchange strip,
 * or a total-fare footer. getView recycles rows through a ViewHolder and then picks a branch by
 * cell type. Each branch first calls setWrapperVisibility to hide the two panels it does not use,
 * then shows its own. The branches also set the connector lines and the mall bar, because a
 * recycled row may carry them over from an earlier cell type.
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

public class AdapterListRowRoutesResult extends ArrayAdapter<DataAdapterRoutesResult> {

	private final Activity context;
	/**
	 * Result cells in display order, indexed by list position.
	 */
	private final DataAdapterRoutesResult[] results;

	public AdapterListRowRoutesResult(Activity context, DataAdapterRoutesResult[] object) {
		super(context, R.layout.fragment_routes_result, object);
		this.context = context;
		this.results = object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// reuse views
		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.adapter_listrow_routes_result, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.journeyBoxWrapper = (LinearLayout) rowView.findViewById(R.id.journeyBoxWrapper);
			viewHolder.journeyBox = (RelativeLayout) rowView.findViewById(R.id.journeyBox);
			viewHolder.txtStationName = (TextView) rowView.findViewById(R.id.txtStationName);
			viewHolder.txtBoardMessage = (TextView) rowView.findViewById(R.id.txtBoardMessage);
			viewHolder.txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);

			viewHolder.journeyWalkWrapper = (RelativeLayout) rowView.findViewById(R.id.journeyWalkWrapper);
			viewHolder.txtInterTitle = (TextView) rowView.findViewById(R.id.txtInterTitle);
			viewHolder.txtWalkMessage = (TextView) rowView.findViewById(R.id.txtWalkMessage);
			viewHolder.journeyIcWalkInter = (TextView) rowView.findViewById(R.id.journeyIcWalkInter);

			viewHolder.journeyTotalFare = (RelativeLayout) rowView.findViewById(R.id.journeyTotalFare);
			viewHolder.txtJourneyPrice = (TextView) rowView.findViewById(R.id.txtJourneyPrice);
			
			// The regular connector is found as a plain View, because only its visibility and
			// background are changed.
			viewHolder.journeyConnectReg = rowView.findViewById(R.id.journeyConnectReg);
			viewHolder.journeyConnectWalk = (ImageView) rowView.findViewById(R.id.journeyConnectWalk);
			   
			viewHolder.featureMallBar = (LinearLayout) rowView.findViewById(R.id.featureMallBar);

			rowView.setTag(viewHolder);
		}

		// fill data
		DataAdapterRoutesResult result = results[position];
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// Using contains rather than an exact match sends all three station types here; the
		// specific type is told apart further down.
		if (result.get_cellType().contains("STATION")) {// STATION, STATIONWALK, STATIONEND

			this.setWrapperVisibility(holder, eWrapper.journeyBoxWrapper);

			// setWrapperVisibility only hides the other panels, so the chosen one must be made
			// visible here.
			holder.journeyBoxWrapper.setVisibility(View.VISIBLE);
			// The panel background uses the same line colour as the connector; for example, an MR
			// record gets R.color.MRline for both.
			holder.journeyBoxWrapper.setBackgroundResource(getLineColorResource(result.get_lineCode()));
			
			// A station with no description hides the inner journeyBox and keeps only the coloured
			// wrapper.
			if (result.get_description().length() == 0) {
				holder.journeyBox.setVisibility(View.GONE);
			} else {
				holder.journeyBox.setVisibility(View.VISIBLE);
			}
			
			// set station name icon per line
			if (result.get_lineCode().compareToIgnoreCase("MR") == 0) {
				holder.txtStationName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_listrow_result_mr, 0, 0, 0);
				holder.featureMallBar.setVisibility(View.GONE);
			} else if (result.get_lineCode().compareToIgnoreCase("MR") != 0 && result.get_lineCode().compareToIgnoreCase("AG") != 0 && result.get_lineCode().compareToIgnoreCase("BS") != 0 && result.get_lineCode().compareToIgnoreCase("FM") != 0) {
				holder.txtStationName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_listrow_result_kj, 0, 0, 0);
				holder.featureMallBar.setVisibility(View.GONE);
			} else if (result.get_lineCode().compareToIgnoreCase("MR") != 0 && result.get_lineCode().compareToIgnoreCase("KJ") != 0 && result.get_lineCode().compareToIgnoreCase("BS") != 0 && result.get_lineCode().compareToIgnoreCase("FM") != 0) {
				holder.txtStationName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_listrow_result_ag, 0, 0, 0);
				holder.featureMallBar.setVisibility(View.GONE);
			} else if (result.get_lineCode().compareToIgnoreCase("BS") == 0) {
				holder.txtStationName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_listrow_result_bus, 0, 0, 0);
				holder.featureMallBar.setVisibility(View.GONE);
			} else if (result.get_lineCode().compareToIgnoreCase("FM") == 0) {
				holder.txtStationName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_listrow_result_mall, 0, 0, 0);
				holder.featureMallBar.setVisibility(View.VISIBLE);
			}
			// end set station name icon
			
			if (result.get_cellType().compareToIgnoreCase("STATION") == 0) {
				holder.journeyConnectWalk.setVisibility(View.GONE);
				holder.journeyConnectReg.setVisibility(View.VISIBLE);
				holder.journeyConnectReg.setBackgroundResource(getLineColorResource(result.get_lineCode()));
			} else if (result.get_cellType().compareToIgnoreCase("STATIONWALK") == 0) {
				holder.journeyConnectReg.setVisibility(View.GONE);
				holder.journeyConnectWalk.setVisibility(View.VISIBLE);
			} else if (result.get_cellType().compareToIgnoreCase("STATIONEND") == 0) {
				holder.journeyConnectReg.setVisibility(View.GONE);
				holder.journeyConnectWalk.setVisibility(View.GONE);
			}
			
			holder.txtStationName.setText(result.get_stationName());
			holder.txtBoardMessage.setText(result.get_description());
			holder.txtPrice.setText(result.get_price());
		} else if (result.get_cellType().compareToIgnoreCase("INTERCHANGE") == 0) {
			// INTERCHANGE

			this.setWrapperVisibility(holder, eWrapper.journeyWalkWrapper);

			// An interchange keeps the regular connector, coloured by the record's line code.
			holder.featureMallBar.setVisibility(View.GONE);
			holder.journeyConnectWalk.setVisibility(View.GONE);
			holder.journeyConnectReg.setVisibility(View.VISIBLE);
			holder.journeyConnectReg.setBackgroundResource(getLineColorResource(result.get_lineCode()));
			
			holder.journeyWalkWrapper.setVisibility(View.VISIBLE);
			holder.txtInterTitle.setVisibility(View.VISIBLE);
			// For an interchange the station name goes in the strip's title instead of the station
			// box.
			holder.txtInterTitle.setText(result.get_stationName());
			holder.txtWalkMessage.setText(result.get_description());

			// The drawable is set as the top compound drawable, above the label text.
			holder.journeyIcWalkInter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_journey_interchange, 0, 0);
			holder.journeyIcWalkInter.setText("Interchange");
			
		} else if (result.get_cellType().compareToIgnoreCase("WALK") == 0) {
			// WALK

			this.setWrapperVisibility(holder, eWrapper.journeyWalkWrapper);

			// A walk hides the interchange title and uses the walk connector instead of the
			// coloured one.
			holder.journeyConnectReg.setVisibility(View.GONE);
			holder.txtInterTitle.setVisibility(View.GONE);
			holder.journeyConnectWalk.setVisibility(View.VISIBLE);
			holder.featureMallBar.setVisibility(View.GONE);
			
			holder.journeyWalkWrapper.setVisibility(View.VISIBLE);
			holder.txtWalkMessage.setText(result.get_description());
			
			holder.journeyIcWalkInter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_journey_walk, 0, 0);
			holder.journeyIcWalkInter.setText("Walk");
			
		} else if (result.get_cellType().compareToIgnoreCase("WALKEND") == 0) {
			// WALKEND

			this.setWrapperVisibility(holder, eWrapper.journeyWalkWrapper);

			// WALKEND draws the same strip as WALK but with no connector below it.
			holder.journeyConnectReg.setVisibility(View.GONE);
			holder.journeyConnectWalk.setVisibility(View.GONE);
			holder.txtInterTitle.setVisibility(View.GONE);
			
			holder.journeyWalkWrapper.setVisibility(View.VISIBLE);
			holder.txtWalkMessage.setText(result.get_description());
			
			holder.journeyIcWalkInter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_journey_walk, 0, 0);
			holder.journeyIcWalkInter.setText("Walk");
			
			holder.featureMallBar.setVisibility(View.GONE);
		} else if (result.get_cellType().compareToIgnoreCase("TOTALFARE") == 0) {
			
			// The fare footer shows only the total price, with no connectors.
			this.setWrapperVisibility(holder, eWrapper.journeyTotalFare);

			holder.journeyConnectReg.setVisibility(View.GONE);
			holder.journeyConnectWalk.setVisibility(View.GONE);
			
			holder.journeyTotalFare.setVisibility(View.VISIBLE);
			holder.txtJourneyPrice.setText(result.get_price());
			
			holder.featureMallBar.setVisibility(View.GONE);
		}

		return rowView;
	}

	private enum eWrapper {
		journeyBoxWrapper, journeyWalkWrapper, journeyTotalFare;
	}

	/**
	 * Hides the two panels that box does not name; it never makes a panel visible, which the
	 * caller does afterwards.
	 */
	private void setWrapperVisibility(ViewHolder holder, eWrapper box) {
		if (box == eWrapper.journeyBoxWrapper) {
			holder.journeyWalkWrapper.setVisibility(View.GONE);
			holder.journeyTotalFare.setVisibility(View.GONE);
		} else if (box == eWrapper.journeyWalkWrapper) {
			holder.journeyBoxWrapper.setVisibility(View.GONE);
			holder.journeyTotalFare.setVisibility(View.GONE);
		} else if (box == eWrapper.journeyTotalFare) {
			holder.journeyBoxWrapper.setVisibility(View.GONE);
			holder.journeyWalkWrapper.setVisibility(View.GONE);
		}
	}
	
	// change color for each line of station header
	private int getLineColorResource(String lineCode) {
		// AG's colour is the starting value, so ST and any unmatched code also get AGline;
		// matching ignores case.
		int color = R.color.AGline;
		if (lineCode.compareToIgnoreCase("KJ") == 0) {
			color = R.color.KJline;
		} else if (lineCode.compareToIgnoreCase("AG") == 0) {
			color = R.color.AGline;
		} else if (lineCode.compareToIgnoreCase("PH") == 0) {
			color = R.color.PHline;
		} else if (lineCode.compareToIgnoreCase("ST") == 0) {
			// ST keeps the default color
		} else if (lineCode.compareToIgnoreCase("MR") == 0) {
			color = R.color.MRline;
		} else if (lineCode.compareToIgnoreCase("BS") == 0) {
			color = R.color.BSline;
		} else if (lineCode.compareToIgnoreCase("FM") == 0) {
			color = R.color.FMline;
		}
		return color;
	}
	
	/**
	 * Holds every child view of the row layout, across all three panels, found once at inflation.
	 */
	static class ViewHolder {
		public TextView txtStationName;
		public TextView txtBoardMessage;
		public TextView txtPrice;
		public LinearLayout journeyBoxWrapper;
		public RelativeLayout journeyBox;
		public RelativeLayout journeyWalkWrapper;
		public TextView txtInterTitle;
		public TextView txtWalkMessage;
		public TextView journeyIcWalkInter;
		public RelativeLayout journeyTotalFare;
		public TextView txtJourneyPrice;
		public ImageView journeyConnectWalk;
		public View journeyConnectReg;
		public LinearLayout featureMallBar;
	}

}
