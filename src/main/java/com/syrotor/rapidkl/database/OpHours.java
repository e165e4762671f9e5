/*
 * Holds one station's opening and closing hours toward a destination over a range of weekdays. The
 * hours are kept as the raw strings given, and the weekdays as ints.
 */
package com.syrotor.rapidkl.database;

public class OpHours {
	
	/**
	 * The no-arg form lets a reader fill fields one at a time; any weekday never set stays 0 and
	 * any string stays null.
	 */
	public OpHours(){}
	public OpHours(String stationCode, String destination, String openHour, String closeHour, int weekdayStart, int weekdayEnd){
		this._stationCode = stationCode;
		this._destination = destination;
		this._openHour = openHour;
		this._closeHour = closeHour;
		this._weekdayStart = weekdayStart;
		this._weekdayEnd = weekdayEnd;
	}
	
	private String _stationCode;
	private String _destination;
	private String _openHour;
	private String _closeHour;
	/**
	 * Weekday bounds are stored as given; nothing here checks that start is at most end or that
	 * either lies in a range.
	 */
	private int _weekdayStart;
	private int _weekdayEnd;
	

	public String get_destination() {
		return _destination;
	}
	public void set_destination(String _destination) {
		this._destination = _destination;
	}
	public String get_closeHour() {
		return _closeHour;
	}
	public void set_closeHour(String _closeHour) {
		this._closeHour = _closeHour;
	}
	public String get_openHour() {
		return _openHour;
	}
	public void set_openHour(String _openHour) {
		this._openHour = _openHour;
	}
	public int get_weekdayEnd() {
		return _weekdayEnd;
	}
	public void set_weekdayEnd(int _weekdayEnd) {
		this._weekdayEnd = _weekdayEnd;
	}
	public int get_weekdayStart() {
		return _weekdayStart;
	}
	public void set_weekdayStart(int _weekdayStart) {
		this._weekdayStart = _weekdayStart;
	}
	public String get_stationCode() {
		return _stationCode;
	}
	public void set_stationCode(String _stationCode) {
		this._stationCode = _stationCode;
	}
	

}
