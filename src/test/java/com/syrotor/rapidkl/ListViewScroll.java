package com.syrotor.rapidkl;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;

/** A finger drag over a list that comes to rest at its end, as a user scrolls to load more. */
final class ListViewScroll {

	private ListViewScroll() {
	}

	static void toEnd(AbsListView list) {
		list.setSelection(list.getAdapter().getCount() - 1);
		AppHost.settle(list);
		long t = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f, bottom = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bottom, 0));
		for (int i = 1; i <= 5; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, bottom - i * 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, bottom - 100, 0));
		AppHost.settle(list);
	}
}
