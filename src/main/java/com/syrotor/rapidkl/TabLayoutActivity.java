/*
 * Builds four action-bar tabs, each with a custom icon-and-label view and its own TabListener. A
 * listener creates its fragment on the first selection, then detaches and reattaches that same
 * instance, and sets the activity title to the tab's tag. Three click handlers show the text of
 * one rail line's status view in an info dialog.
 */
package com.syrotor.rapidkl;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class TabLayoutActivity extends ActionBarActivity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState)  {
		super.onCreate(savedInstanceState);
		
		// Replaced as soon as a tab is selected, because onTabSelected sets the title to the tab's
		// tag.
		setTitle("TabHost Fragment Activity");
		setContentView(R.layout.activity_tab_layout);
		
		ActionBar actionBar = getSupportActionBar();
		// Tab navigation mode makes the addTab entries show as tabs. The first tab added becomes
		// selected, so its fragment is added during onCreate.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		
		ActionBar.Tab tab = actionBar.newTab()
				.setCustomView(createCustomTab("Rail Status", R.drawable.icon_tab_railstatus))
				.setTabListener(new TabListener<FragmentTabRailStatus>(
						this, "Rail Status", FragmentTabRailStatus.class));
		
				
		actionBar.addTab(tab);
		
		tab = actionBar.newTab()
				.setCustomView(createCustomTab("Routes", R.drawable.icon_tab_routes))
				.setTabListener(new TabListener<FragmentRoutesMenuStatic>(
						this, "Routes", FragmentRoutesMenuStatic.class));
		
		actionBar.addTab(tab);
		
		tab = actionBar.newTab()
				.setCustomView(createCustomTab("Tickets", R.drawable.icon_tab_tickets))
				.setTabListener(new TabListener<FragmentTabTickets>(
						this, "Tickets", FragmentTabTickets.class));
		
		actionBar.addTab(tab);
		
		tab = actionBar.newTab()
				.setCustomView(createCustomTab("Feedback", R.drawable.icon_tab_feedback))
				.setTabListener(new TabListener<FragmentTabFeedback>(
						this, "Feedback", FragmentTabFeedback.class));
		
		actionBar.addTab(tab);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.tab_layout, menu);

		return true;

	}
	
	private View createCustomTab(String icontext, int drawableID){
		// Inflated without a parent, so the root layout params from custom_tab are not applied.
		View _tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
		TextView text = (TextView)_tab.findViewById(R.id.icontext);
	    text.setText(icontext);

	    ImageView img = (ImageView)_tab.findViewById(R.id.tabicon);
	    img.setBackgroundResource(drawableID);
        
        return _tab;
	}
	
	/**
	 * findViewById searches the activity's whole view tree, so txtKjStatus must be in the
	 * currently shown layout. The OK button has a null listener, so it only closes the dialog.
	 */
	public void onClick_txtKjStatus(View v){
		TextView txtKJ = (TextView)findViewById(R.id.txtKjStatus);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("Kelana Jaya Line Status");
		builder.setMessage(txtKJ.getText());
		builder.show();
	}
	
	/**
	 * Same dialog as onClick_txtKjStatus, for the Ampang view txtAgStatus.
	 */
	public void onClick_txtAgStatus(View v){
		TextView txtAg = (TextView)findViewById(R.id.txtAgStatus);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("Ampang Line Status");
		builder.setMessage(txtAg.getText());
		builder.show();
	}
		
	/**
	 * Same dialog as onClick_txtKjStatus, for the Monorail view txtMrStatus.
	 */
	public void onClick_txtMrStatus(View v){
		TextView txtMr = (TextView)findViewById(R.id.txtMrStatus);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("Monorail Line Status");
		builder.setMessage(txtMr.getText());
		builder.show();
	}
	
	/**
	 * Each tab has its own listener holding one fragment, so that fragment is created once and
	 * reused. mTag serves as both the fragment tag and the title.
	 */
	public static class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private Fragment mFragment;
		private final Activity mActivity;
		private final String mTag;
		private final Class<T> mClass;
		
		public TabListener(Activity activity, String tag, Class<T> clz){
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}
	
		/* The following are each of the ActionBar.TabListener callbacks */
	    @Override
	    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // Check if the fragment is already initialized
	        if (mFragment == null) {
	            // If not, instantiate and add it to the activity
	        	mFragment = Fragment.instantiate(mActivity, mClass.getName());
	            // Added to the activity's root content view, android.R.id.content.
	            ft.add(android.R.id.content, mFragment, mTag);
	        } else {
	            // If it exists, simply attach it in order to show it
	            ft.attach(mFragment);
	        }
	        
	        
	        mActivity.setTitle(mTag);
	    }

	    @Override
	    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // Detaching instead of removing keeps the instance in the fragment manager, so the
	        // next selection only reattaches it. mFragment is null when the tab was never
	        // selected.
	        if (mFragment != null) {
	            // Detach the fragment, because another one is being attached
	            ft.detach(mFragment);
	        }
	    }

	    @Override
	    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	        // User selected the already selected tab. Usually do nothing.
	    }
	}


}
