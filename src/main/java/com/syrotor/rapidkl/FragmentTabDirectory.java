package com.syrotor.rapidkl;

/**
 * Directory tab page: holds the category list and the merchant pages stacked over it.
 */
public class FragmentTabDirectory extends FragmentTabRoutes {
	public FragmentTabDirectory() {
		super(R.id.fragment_container_directory, R.string.tabDirectoryListing, FragmentCatListing.class);
	}
}
