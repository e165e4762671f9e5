/*
 * Feedback screen that logs a screen view to Google Analytics and fills two text views from HTML
 * string resources. On every resume it writes the app name, version and mode line, and wires three
 * buttons. One opens an email chooser addressed to the feedback address, one places a call to the
 * helpline number, and one pushes the terms-of-use fragment into the feedback container.
 */
package com.syrotor.rapidkl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class FragmentFeedbackMain extends BaseNestedFragment {

	private TextView feedbackAdd, feedbackAddContact;
	private EasyTracker easyTracker = null;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Google Analytics
		easyTracker = EasyTracker.getInstance(getActivity());
		String screenName = "Feedback";
		// "&cd" sets the screen name used by the app-view hit sent next.
		easyTracker.set("&cd", screenName);
		easyTracker.send(MapBuilder.createAppView().build());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 			
		View v =  inflater.inflate(R.layout.fragment_feedback_main, container, false);
		
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		feedbackAdd = (TextView) getView().findViewById(R.id.feedbackAdd);
		feedbackAddContact = (TextView) getView().findViewById(R.id.feedbackAddContact);
		
		// The resources hold HTML, so they are parsed into styled text instead of being shown raw.
		feedbackAdd.setText(Html.fromHtml(getString(R.string.feedback_add)));
		feedbackAddContact.setText(Html.fromHtml(getString(R.string.feedback_add_contact)));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TextView txtAppMode = (TextView) getView().findViewById(R.id.txtAppMode);
		String AppName = getString(R.string.app_name);
		// Shown if the package lookup fails.
		String VersionNo = "-";
		
		try {
			VersionNo = getView().getContext().getPackageManager().getPackageInfo(
					getView().getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// With versionName "1.2", this reads "app name version 1.2 app mode", each end taken from
		// string resources.
		txtAppMode.setText(String.format("%s version %s %s", AppName, VersionNo, getString(R.string.app_mode)));
		
		// Listeners are set on each resume rather than once; each call replaces the buttons'
		// earlier listeners.
		setListenerForButtons(getView());
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Save UI state changes to the savedInstanceState.
		// This bundle will be passed to onCreate if the process is
		// killed and restarted.
		super.onSaveInstanceState(outState);
	}
	 
	private void setListenerForButtons(View v){
		Button btnFeedback = (Button) v.findViewById(R.id.btnSendUsFeedback);
		btnFeedback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// The "message/rfc822" type narrows the chooser to apps that handle email.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[] { getString(R.string.feedback_email) });
				i.putExtra(Intent.EXTRA_SUBJECT, "[Android Feedback]");
				try {
				    startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (android.content.ActivityNotFoundException ex) {
				    // Shown when no app can take the send intent.
				    Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button btnHelpline = (Button) v.findViewById(R.id.btnHelpline);
		btnHelpline.setOnClickListener(new View.OnClickListener() {		

		    @Override
		    public void onClick(View v)
		    {
		        try {
		            // ACTION_CALL places the call directly rather than opening the dialer, and
		            // only ActivityNotFoundException is caught and logged.
		            Intent callIntent = new Intent(Intent.ACTION_CALL);
		            callIntent.setData(Uri.parse("tel:" + getString(R.string.helpline_no)));
		            startActivity(callIntent);
		        } catch (ActivityNotFoundException activityException) {
		            Log.e("Calling a Phone Number", "Call failed", activityException);
		        }
		    }
		});
		
		Button btnTOU = (Button) v.findViewById(R.id.btnTOU);
		btnTOU.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pushes the terms fragment into the feedback container, with "Terms of Use" as
				// its title.
				addNewFragmentToPage(R.id.fragment_container_feedback, 
						getString(R.string.tabFeedback), 
						"Terms of Use",
						new FragmentFeedbackTOU(), true);
				
			}
		});
	}
}
