/*
 * Shows a vertical list of text items in a focusable popup placed just below a spot of an anchor
 * view. Each addActionItem call appends to both the item list and the track layout, so a list
 * index and a child index always point at the same item, which removeItem relies on. A tap reports
 * the item's current index and its action id to the click listener, then dismisses the popup. Any
 * dismissal of the window, whether after a tap or from a touch outside, is passed on to the
 * dismiss listener through onDismiss.
 */
package com.syrotor.rapidkl.quickaction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A popup list of action items shown under a spot of an anchor view. Tapping an item reports its
 * position and action id, then closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	private Context mContext;
	private PopupWindow mWindow;
	private LinearLayout mTrack;
	/**
	 * Kept parallel to mTrack's children: entry i is the item whose view is child i.
	 */
	private ArrayList<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	private OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;

		mTrack = new LinearLayout(context);
		mTrack.setOrientation(LinearLayout.VERTICAL);

		mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.rgb(0x33, 0x33, 0x33)));
		// With a background drawable set, a touch outside the popup closes it, and that close also
		// goes through onDismiss.
		mWindow.setOutsideTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOnDismissListener(this);
	}

	public void addActionItem(final ActionItem action) {
		actionItems.add(action);

		TextView item = new TextView(mContext);
		item.setText(action.getTitle());
		item.setTextColor(Color.WHITE);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setCompoundDrawablePadding(8);
		item.setPadding(24, 16, 24, 16);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mItemClickListener != null)
					mItemClickListener.onItemClick(QuickAction.this, actionItems.indexOf(action), action.getActionId());
				dismiss();
			}
		});
		mTrack.addView(item);
	}

	/**
	 * Removes the item with the given action id, if there is one.
	 */
	public void removeItem(int actionId) {
		for (int i = 0; i < actionItems.size(); i++) {
			if (actionItems.get(i).getActionId() == actionId) {
				actionItems.remove(i);
				// The same index is valid in the layout because every addition went to the list
				// and the layout in the same order.
				mTrack.removeViewAt(i);
				return;
			}
		}
	}

	/**
	 * Shows the popup below the spot at x, y (width by height, in the anchor's coordinates).
	 */
	public void show(int x, int y, int width, int height, View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		// The popup's left edge is the anchor's screen x plus x, and its top is just under the
		// spot: an anchor at screen y 200 with a spot at y 50 and height 30 puts the top at 280.
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + x, location[1] + y + height);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		if (mDismissListener != null)
			mDismissListener.onDismiss();
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}
}
