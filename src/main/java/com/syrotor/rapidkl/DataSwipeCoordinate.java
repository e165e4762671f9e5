package com.syrotor.rapidkl;

/**
 * A rectangle, in screen pixels, where the pager ignores swipes while the page with the given id
 * is current.
 */
public class DataSwipeCoordinate {
	private String _id;
	private int _x, _y, _width, _height;

	public DataSwipeCoordinate(String id, int x, int y, int width, int height)
	{
		this._id = id;
		this._x = x;
		this._y = y;
		this._width = width;
		this._height = height;
	}

	public String get_id() {
		return _id;
	}

	public int get_x() {
		return _x;
	}

	public int get_y() {
		return _y;
	}

	public int get_width() {
		return _width;
	}

	public int get_height() {
		return _height;
	}
}
