package com.syrotor.rapidkl;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

/*
 * Parent Fragment for fragments shown in tab pages.
 * Fragments are stacked per tab, using back stack entries named "<tab>_<title>".
 */
public class BaseNestedFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.show(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.hide(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	 /**
     * executed when paged back to current fragment; sets the action bar title from the tag
     */
	public void onResumeFromBackStack() {
		// The tag has the form "<tab>_<title>" (see addNewFragmentToPage), so split[1] is the
		// title. A title that itself contains "_" shows only up to its first underscore.
		String[] split = this.getTag().split("_");
		if(split.length > 1)
			((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(split[1]);
		Log.d("BaseNestedFragment", "onResumeFromBackStack");
	}
	
	 /**
     * executed when the task of the current fragment is completed
     * @param : tab = name of tab; each back stack entry belongs to a tab
     * @param : data = result data, set as the activity's intent
     */
	public void fragmentTaskCompleted(final String tab, final Intent data) {
		getActivity().setIntent(data); //set new intent (result data)

		// Finds the newest back stack entry of this tab. The inclusive pop then removes that entry
		// and every entry added after it, including entries of other tabs.
		String bsName = getLastTagFromBackStack(tab);
		
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.popBackStackImmediate(bsName,FragmentManager.POP_BACK_STACK_INCLUSIVE); //discard current fragment in pager

		// The entry name and the fragment tag are the same string, so the tab's new top entry can
		// be looked up with findFragmentByTag.
		String bsAfterPop = getLastTagFromBackStack(tab);
		
		if(bsAfterPop.length() > 0) {
			Fragment f = fm.findFragmentByTag(bsAfterPop);
			if(f != null) {
				f.onResume();
			}
		} else {
			// When the tab has no entries left, only the "Routes" tab refreshes its root fragment,
			// whose tag is "Routes_Routes".
			if(tab.compareToIgnoreCase("Routes") == 0) {
				Fragment f = fm.findFragmentByTag("Routes_Routes");
				if(f != null) {
					f.onResume();
				}
			}
		}
		//reload previous fragment in pager
	}
	
	/**
	 * Returns the name of the newest entry whose text before the first "_" matches tabName,
	 * ignoring case. Returns "" when nothing matches or the fragment has no activity.
	 */
	String getLastTagFromBackStack(final String tabName) 
	{
		String bsName;
		FragmentActivity activity = getActivity();
		if(activity == null) return "";
		FragmentManager fm = activity.getSupportFragmentManager();
		int bsCount = fm.getBackStackEntryCount(); 
		
		if(bsCount > 0) {
			// Scans from the top of the stack so the most recent entry wins.
			for(int i = bsCount - 1; i >= 0; i--) { //try to find last fragment that is belong to parent tab
				bsName = fm.getBackStackEntryAt(i).getName();
				
				String bsTabName = "";
				String[] split = bsName.split("_");
				if(split.length > 0) bsTabName = split[0];
				//tab name is stored under index 0
				if(bsTabName.compareToIgnoreCase(tabName) == 0) {
					return bsName;
				}
			}
		}
		
		return ""; //not found
	}
	
	/**
     * Add new fragment to Activity as next fragment of current fragment. Hide current fragment (but not replace) and add a Back stack to new fragment.
     * @param:containerId = Id of ViewGroup to attach fragment
     * @param:tabName = name of tab
     * @param:titleName = title of the new fragment
     * @param:clz = fragment to load to containerId
     * @param:bBackStack = hide current fragment and add a back stack entry
     */
	public void addNewFragmentToPage(final int containerId, final String tabName, final String titleName, final Fragment clz, final boolean bBackStack)
	{
		// For example, tabName "Routes" and titleName "Routes" give "Routes_Routes", the tag that
		// fragmentTaskCompleted looks up.
		String tabTag = String.format("%s_%s", tabName, titleName);
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(containerId, clz, tabTag);
		// Without a back stack entry, getLastTagFromBackStack cannot find the new fragment, and
		// this fragment stays visible under it.
		if(bBackStack) {
			// Hides instead of replacing, so this fragment keeps its state and reappears when the
			// entry is popped.
			ft.hide(this); //mask current fragment in pager with next fragment
			ft.addToBackStack(tabTag); //add a back stack entry named by tab tag
		}
		ft.commit();
	}
	
}
