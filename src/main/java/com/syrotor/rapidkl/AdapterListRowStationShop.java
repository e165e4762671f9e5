/*
 * Fills merchant rows from a list of string maps, one map per merchant, showing the merchant name,
 * id and a promo flag. getView reuses a recycled row's ViewHolder when one is offered, and
 * otherwise inflates and tags a new one. It then walks the map at the given position and sends
 * each entry, by key, to the view it belongs to.
 */
package com.syrotor.rapidkl;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AdapterListRowStationShop extends ArrayAdapter<HashMap<String, String>> {

	private final Activity context;
	/**
	 * The caller's list, read by position in getView; each map is expected to carry MerchantName,
	 * MerchantId and IsPromo.
	 */
	private final ArrayList<HashMap<String, String>> merchant_info;

	// keys of a merchant entry
	private static final String TAG_Merchant_Id = "MerchantId";
	private static final String TAG_Merchant_Name = "MerchantName";
	private static final String TAG_IsPromo = "IsPromo";
	
	public AdapterListRowStationShop(Activity context, ArrayList<HashMap<String, String>> object) {
		super(context, R.layout.fragment_station_merchant, object);
		this.context = context;
		this.merchant_info = object;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// reuse views
		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.adapter_listrow_station_merchant, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.merchantName = (TextView) rowView.findViewById(R.id.merchant_name);
			viewHolder.merchantId = (TextView) rowView.findViewById(R.id.merchant_id);
			viewHolder.image = (ImageView) rowView.findViewById(R.id.promo_flag);
			

			rowView.setTag(viewHolder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();
		
		HashMap<String, String> hm = merchant_info.get(position);

		// loop through hashmap to get objects
		for (Map.Entry<String, String> entry : hm.entrySet()) {
			String key = entry.getKey();
			String val = entry.getValue();
			//display value
			if(key == TAG_Merchant_Name){
				holder.merchantName.setText(val);
			} else if (key == TAG_Merchant_Id) {
				holder.merchantId.setText(val);
			} else if (key == TAG_IsPromo) {
				// Only the exact value "1" shows the flag; any other value hides it with GONE.
				if (val.equals("1")) {
					holder.image.setVisibility(View.VISIBLE);
					holder.image.setImageResource(R.drawable.ic_promo_flag_dir);
				} else {
					holder.image.setVisibility(View.GONE);
				}
			}
		}

		return rowView;
	}
	
	static class ViewHolder {
		public TextView merchantName;
		public TextView merchantId;
		public ImageView image;
	}
}
