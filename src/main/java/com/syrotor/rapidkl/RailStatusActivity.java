package com.syrotor.rapidkl;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Shows the rail status layout and adds the rail_status menu to the action bar.
 */
public class RailStatusActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rail_status);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.

		getMenuInflater().inflate(R.menu.rail_status, menu);

		return true;

	}



}
