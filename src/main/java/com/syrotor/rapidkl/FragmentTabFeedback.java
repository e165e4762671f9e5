package com.syrotor.rapidkl;

/**
 * Feedback tab page: holds FragmentFeedbackMain and the Terms of Use page stacked over it.
 */
public class FragmentTabFeedback extends FragmentTabRoutes {
	public FragmentTabFeedback() {
		super(R.id.fragment_container_feedback, R.string.tabFeedback, FragmentFeedbackMain.class);
	}
}
