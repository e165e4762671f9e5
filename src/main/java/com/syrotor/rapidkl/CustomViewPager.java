/*
 * A ViewPager whose swiping can be turned off as a whole or only inside rectangles registered per
 * page. All areas of all pages share one list, each tagged with a page id, and pageID picks which
 * of them isDisabledArea tests. A touch inside an active area, or any touch while swiping is off,
 * returns false from both touch handlers, so the pager neither intercepts nor pages.
 */
package com.syrotor.rapidkl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CustomViewPager extends ViewPager {

	private boolean enabled;
	private ArrayList<DataSwipeCoordinate> disableAreaList;
	/**
	 * Compared case-insensitively with each area's id; while it is null no area matches, since
	 * equalsIgnoreCase(null) is false.
	 */
	private String pageID;
    
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.enabled = true;
		this.disableAreaList = new ArrayList<DataSwipeCoordinate>();
	}

	public void setPageID(String pageID) {
		this.pageID = pageID;
	}
	
	public void addDisableSwipeArea(DataSwipeCoordinate co)
	{
		this.disableAreaList.add(co);
	}
	
	public ArrayList<DataSwipeCoordinate> getDisableSwipeArea(String pageID) {
		ArrayList<DataSwipeCoordinate> list = new ArrayList<DataSwipeCoordinate>();
		for(int i = 0; i < this.disableAreaList.size(); i++) {
			DataSwipeCoordinate co = this.disableAreaList.get(i);
			if(co.get_id().equalsIgnoreCase(pageID)) {
				list.add(co);
			}
		}
		
		return list;
	}
	public void removeDisableSwipeArea(String pageID) {
		for(int i = 0; i < this.disableAreaList.size(); i++) {
			DataSwipeCoordinate co = this.disableAreaList.get(i);
			if(co.get_id().equalsIgnoreCase(pageID)) {
				this.disableAreaList.remove(i);
				// Steps back after a removal so the element shifted into slot i is still checked.
				i--;
			}
		}
	}
	public ArrayList<DataSwipeCoordinate> getDisableSwipeArea()
	{
		// Returns the live list itself, so changes made by the caller alter what the pager tests.
		return this.disableAreaList;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {       
        if (!isDisabledArea(event.getX(), event.getY()) && this.enabled) {
        	return super.onTouchEvent(event);
        }
 
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {       
        if (!isDisabledArea(event.getX(), event.getY()) && this.enabled) {
        	return super.onInterceptTouchEvent(event);
        }
 
         return false;
    }
    
	public void setSwipePagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/*
	 * true if the point lies inside a disabled swipe area of the current page
	 */
	private boolean isDisabledArea(
			final float x,
			final float y) 
	{
		for(int i = 0; i < this.disableAreaList.size(); i++) {
			DataSwipeCoordinate co = this.disableAreaList.get(i);
			if(!co.get_id().equalsIgnoreCase(this.pageID))
				continue;
			int minX = co.get_x();
			int maxX = minX + co.get_width();
			int minY = co.get_y();
			int maxY = minY + co.get_height();
			// Edges are inclusive: an area at x 10 with width 20 blocks x from 10 through 30.
			if(x >= minX && x <= maxX &&
				y >= minY && y <= maxY) {
				return true;
			}
		}
		
		return false;
	}
}
