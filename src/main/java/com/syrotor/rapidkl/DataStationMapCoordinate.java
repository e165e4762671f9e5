/*
 * Describes a station's rectangle on a map plus an optional margin around it. The margin getters
 * return the rectangle grown by the margins: x and y move out by the left and top margin, and
 * width and height grow by both sides.
 */
package com.syrotor.rapidkl;

public class DataStationMapCoordinate {
	
	private String _stationCode;
	private int _x, _y, _width, _height, _topMargin, _bottomMargin, _leftMargin, _rightMargin;

	
	/**
	 * Leaves every margin at 0, so the margin getters match the plain ones until setMargin is
	 * called.
	 */
	public DataStationMapCoordinate(String stationCode, int x, int y, int width, int height)
	{
		this._stationCode = stationCode;
		this._x = x;
		this._y = y;
		this._height = height;
		this._width = width;
	}
	
	public DataStationMapCoordinate(String stationCode, int x, int y, int width, int height, int top, int bottom, int left, int right)
	{
		this._stationCode = stationCode;
		this._x = x;
		this._y = y;
		this._height = height;
		this._width = width;
		this._topMargin = top;
		this._bottomMargin = bottom;
		this._leftMargin = left;
		this._rightMargin = right;
	}
	
	public void setMargin(int top, int bottom, int left, int right)
	{
		this._topMargin = top;
		this._bottomMargin = bottom;
		this._leftMargin = left;
		this._rightMargin = right;
	}
	
	public String get_stationCode() {
		return _stationCode;
	}
	
	public int get_x() {
		return _x;
	}

	/*
	 * X coordinate including left margin
	 */
	public int get_marginX() {
		return _x - _leftMargin;
	}
	
	public int get_y() {
		return _y;
	}
	
	/*
	 * Y coordinate including top margin
	 */
	public int get_marginY() {
		return _y - _topMargin;
	}
	
	public int get_width() {
		return _width;
	}

	/*
	 * Width + sum of margin on horizontal 
	 */
	public int get_marginWidth() {
		// With left 8, width 40 and right 6 this gives 54, and with x 100 get_marginX gives 92.
		return _leftMargin + _width + _rightMargin;
	}
	
	public int get_height() {
		return _height;
	}

	/*
	 * Height + sum of margin on vertical
	 */
	public int get_marginHeight() {
		return _topMargin + _height + _bottomMargin;
	}
}
