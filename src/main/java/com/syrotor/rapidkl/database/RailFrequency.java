/*
 * Records how often trains on a line or sub-line run, in minutes, between a start and an end time
 * over a range of weekdays.
 */
package com.syrotor.rapidkl.database;

public class RailFrequency {
	/**
	 * Used when setters fill fields one at a time; unset ints stay 0 and unset strings stay null,
	 * so a frequency of 0 can also mean the value was absent.
	 */
	public RailFrequency(){}
	public RailFrequency(String lineCode, String subLine, int frequencyInMin, 
			String timeStart, String timeEnd, int weekdayStart, int weekdayEnd){
		this._lineCode = lineCode;
		this._subLine = subLine;
		this._frequencyInMin = frequencyInMin;
		this._timeStart = timeStart;
		this._timeEnd = timeEnd;
		this._weekdayStart = weekdayStart;
		this._weekdayEnd = weekdayEnd;
	}
	
	private String _lineCode;
	private String _subLine;
	/**
	 * Whole minutes only; no check keeps it positive.
	 */
	private int _frequencyInMin;
	/**
	 * Times are kept as the text supplied and never parsed here, so their format is whatever the
	 * source provides.
	 */
	private String _timeStart;
	private String _timeEnd;
	private int _weekdayStart;
	private int _weekdayEnd;
	
	public int get_frequencyInMin() {
		return _frequencyInMin;
	}
	public void set_frequencyInMin(int _frequencyInMin) {
		this._frequencyInMin = _frequencyInMin;
	}
	public String get_subLine() {
		return _subLine;
	}
	public void set_subLine(String _subLine) {
		this._subLine = _subLine;
	}
	public String get_timeEnd() {
		return _timeEnd;
	}
	public void set_timeEnd(String _timeEnd) {
		this._timeEnd = _timeEnd;
	}
	public String get_timeStart() {
		return _timeStart;
	}
	public void set_timeStart(String _timeStart) {
		this._timeStart = _timeStart;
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
	public String get_lineCode() {
		return _lineCode;
	}
	public void set_lineCode(String _lineCode) {
		this._lineCode = _lineCode;
	}
	

}
