/*
 * Builds the Terms of Use page on the Feedback tab's stack by inflating its layout and filling its
 * one text view with the terms string.
 */
package com.syrotor.rapidkl;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Terms of Use page, opened from the Feedback tab.
 */
public class FragmentFeedbackTOU extends BaseNestedFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_feedback_tou, container, false);

		TextView txtTOU = (TextView) v.findViewById(R.id.txtTOU);
		// Html.fromHtml turns any markup tags in the string into styled text rather than showing
		// them literally.
		txtTOU.setText(Html.fromHtml(getString(R.string.feedback_tou)));
		return v;
	}
}
