package com.syrotor.rapidkl;

import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.util.List;

/** A list scrolled to its end that comes to rest there, as a user scrolls to load more. */
final class ListViewScroll {

	private ListViewScroll() {
	}

	static void toEnd(AbsListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		AppHost.settle(list);
		try {
			// The list reports the end of the scroll to its listener.
			Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
			listener.setAccessible(true);
			((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
					AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		AppHost.idle(16);
	}

	/** Scrolls the list to its end and waits until its rows number the given count. */
	static void toEndUntil(AbsListView list, List<?> rows, int count) {
		toEnd(list);
		AppHost.waitFor(() -> rows.size() == count);
	}
}
