/*
 * Carries the details of a route answer as plain strings: totals, departure and arrival types, a
 * boarding message, interchange and walking flags, a map position, a price, and origin and
 * destination station codes and names. Nothing is parsed or checked, so numbers and flags keep
 * whatever text they were built with.
 */
package com.syrotor.rapidkl;

public class DataRoutesDetails {
	private String _totalPrice;
	private String _totalRoutes;
	private String _departType;
	private String _arrivalType;
	private String _boardMessage;
	/**
	 * Both flags are held as strings, so any test on them is a text comparison.
	 */
	private String _isInterchange;
	private String _isWalk;
	/**
	 * The coordinates stay strings; turning them into numbers for a map happens outside this
	 * object.
	 */
	private String _latitude;
	private String _longtitude;
	private String _price;
	private String _stationCodeOrigin;
	private String _stationCodeDest;
	private String _stationNameOrigin;
	private String _stationNameDest;

	/**
	 * Arguments are positional, and the destination code and name come before their origin
	 * counterparts, so a call that passes origin first swaps the two stations silently.
	 */
	public DataRoutesDetails(String totalPrice,
			String totalRoutes,
			String departType,
			String arrivalType,
			String boardMessage,
			String isInterchange,
			String isWalk,
			String latitude,
			String longtitude,
			String price,
			String stationCodeDest,
			String stationCodeOrigin,
			String stationNameDest,
			String stationNameOrigin) {
		_totalPrice = totalPrice;
		_totalRoutes = totalRoutes;
		_arrivalType = arrivalType;
		_boardMessage = boardMessage;
		_isInterchange = isInterchange;
		_isWalk = isWalk;
		_latitude = latitude;
		_longtitude = longtitude;
		_price = price;
		_stationCodeDest = stationCodeDest;
		_stationCodeOrigin = stationCodeOrigin;
		_stationNameDest = stationNameDest;
		_stationNameOrigin = stationNameOrigin;
		// The assignments run in a different order from the parameters, but each parameter goes
		// only to its matching field.
		_departType = departType;
	}
	
	public String get_boardMessage() {
		return _boardMessage;
	}
	public void set_boardMessage(String _boardMessage) {
		this._boardMessage = _boardMessage;
	}
	public String get_isInterchange() {
		return _isInterchange;
	}
	public void set_isInterchange(String _isInterchange) {
		this._isInterchange = _isInterchange;
	}
	public String get_isWalk() {
		return _isWalk;
	}
	public void set_isWalk(String _isWalk) {
		this._isWalk = _isWalk;
	}
	public String get_latitude() {
		return _latitude;
	}
	public void set_latitude(String _latitude) {
		this._latitude = _latitude;
	}
	public String get_longtitude() {
		return _longtitude;
	}
	public void set_longtitude(String _longtitude) {
		this._longtitude = _longtitude;
	}
	public String get_price() {
		return _price;
	}
	public void set_price(String _price) {
		this._price = _price;
	}
	public String get_stationCodeOrigin() {
		return _stationCodeOrigin;
	}
	public void set_stationCodeOrigin(String _stationCodeOrigin) {
		this._stationCodeOrigin = _stationCodeOrigin;
	}
	public String get_stationCodeDest() {
		return _stationCodeDest;
	}
	public void set_stationCodeDest(String _stationCodeDest) {
		this._stationCodeDest = _stationCodeDest;
	}
	public String get_stationNameDest() {
		return _stationNameDest;
	}
	public void set_stationNameDest(String _stationNameDest) {
		this._stationNameDest = _stationNameDest;
	}
	public String get_stationNameOrigin() {
		return _stationNameOrigin;
	}
	public void set_stationNameOrigin(String _stationNameOrigin) {
		this._stationNameOrigin = _stationNameOrigin;
	}
	public String get_totalPrice() {
		return _totalPrice;
	}
	public void set_totalPrice(String _totalPrice) {
		this._totalPrice = _totalPrice;
	}
	public String get_totalRoutes() {
		return _totalRoutes;
	}
	public void set_totalRoutes(String _totalRoutes) {
		this._totalRoutes = _totalRoutes;
	}

	public void set_arrivalType(String _arrivalType) {
		this._arrivalType = _arrivalType;
	}

	public String get_arrivalType() {
		return _arrivalType;
	}

	/**
	 * departType has a getter but no setter, so it keeps the value given to the constructor, while
	 * arrivalType can be changed later.
	 */
	public String get_departType() {
		return _departType;
	}
}
