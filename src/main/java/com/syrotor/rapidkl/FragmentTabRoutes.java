package com.syrotor.rapidkl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Routes tab page: a container holding the route map (tag "Routes_Routes") and the pages stacked
 * over it. The Directory and Feedback tab pages are the same container with their own container
 * id, tab name and first page.
 */
public class FragmentTabRoutes extends BaseNestedFragment {

	private final int containerId;
	private final int tabNameId;
	private final Class<? extends Fragment> rootClass;
	private FrameLayout container;

	public FragmentTabRoutes() {
		this(R.id.fragment_container, R.string.tabRoutes, FragmentRoutesMenu.class);
	}

	FragmentTabRoutes(int containerId, int tabNameId, Class<? extends Fragment> rootClass) {
		this.containerId = containerId;
		this.tabNameId = tabNameId;
		this.rootClass = rootClass;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		// The same container comes back after the page is detached, with the pages it holds.
		if (container == null) {
			container = new FrameLayout(inflater.getContext());
			container.setId(containerId);
		}
		return container;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The first page is kept by the activity's fragment manager, so it is added only once.
		String tab = getString(tabNameId);
		if (getFragmentManager().findFragmentByTag(tab + "_" + tab) == null)
			addNewFragmentToPage(containerId, tab, tab, Fragment.instantiate(getActivity(), rootClass.getName()), false);
	}
}
