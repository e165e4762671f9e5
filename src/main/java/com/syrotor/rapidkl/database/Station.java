/*
 * Holds one station's identity, line, interchange text, position and type, or, through a separate
 * constructor, a featured mall tied to a nearby station. The shorter constructor derives prefix
 * and number from the station code, and the longer one takes them as given. The mall constructor
 * reuses the mall name as the station name. Because the class is serializable, its fields can be
 * written out as a whole.
 */
package com.syrotor.rapidkl.database;

import java.io.Serializable;

public class Station implements Serializable {
	

	/**
	 * Fixed serialization version; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public Station() {	
	}
	
	/**
	 * Splits the code after its second character, so "AB12" gives prefix "AB" and number 12. A
	 * code of two or fewer characters, or one with a non-numeric tail, throws. Latitude, longitude
	 * and type stay unset.
	 */
	public Station(String lineCode, String stationCode, String stationName, String interchange){
		
		this._lineCode = lineCode;
		this._stationCode = stationCode;
		this._stationName =stationName;
		this._interchange =interchange;
		
		//initialize station prefix
		_stationPrefix = _stationCode.substring( 0, 2);
		
		//initialize station number
		String stationNo = _stationCode.substring( 2, _stationCode.length() );
		_stationNum = Integer.parseInt( stationNo );
			}
	
	/**
	 * Takes prefix and number separately, without checking that they match the station code.
	 */
	public Station( String lineCode, String stationCode, String stationName, String interchange, String stationPrefix, int stationNum, String latitude, String longitude, int stationType ){
		
		this._lineCode = lineCode;
		this._stationCode = stationCode;
		this._stationName = stationName;
		this._interchange = interchange;
		
		//initialize station prefix
		this._stationPrefix = stationPrefix;
		
		//initialize station number
		this._stationNum = stationNum;
		
		this._latitude = latitude;
		this._longitude = longitude;
		this._stationType = stationType;
		
	}
	
	
	/**
	 * Mall entries get no prefix, number, interchange or coordinates, and get_stationName returns
	 * the mall name for them.
	 */
	public Station(String lineCode, String featureMallName, String stationCode, String nearbyStationCode, int featureMallId) {
		this._featureMallName = featureMallName;
		this._featureMallId = featureMallId;
		this._stationCode = stationCode;
		this._nearbyStationCode = nearbyStationCode;
		this._lineCode = lineCode;
		this._stationName = featureMallName;
		
	}
	private String _stationCode;
	private String _stationName;
	private int _stationNum;
	private String _stationPrefix;
	private String _interchange;
	private String _lineCode;
	private String _latitude;
	private String _longitude;
	private int _stationType;
	
	/**
	 * Set only by the mall constructor or by setters; null for ordinary stations.
	 */
	private String _featureMallName;
	private int _featureMallId;
	private String _nearbyStationCode;
	
	
	public String get_interchange() {
		return _interchange;
	}
	public void set_interchange(String interchange) {
		this._interchange = interchange;
	}
	public String get_stationCode() {
		return _stationCode;
	}
	public void set_stationCode(String stationCode) {
		this._stationCode = stationCode;
	}
	public String get_stationName() {
		return _stationName;
	}
	public void set_stationName(String stationName) {
		this._stationName = stationName;
	}
	public int get_stationNum() {
		return _stationNum;
	}
	public void set_stationNum(int stationNum) {
		this._stationNum = stationNum;
	}
	public String get_stationPrefix() {
		return _stationPrefix;
	}
	public void set_stationPrefix(String stationPrefix) {
		this._stationPrefix = stationPrefix;
	}
	public String get_lineCode() {
		return _lineCode;
	}
	public void set_lineCode(String lineCode) {
		this._lineCode = lineCode;
	}
	public void set_latitude( String latitude ){
		this._latitude = latitude;
	}
	public String get_latitude() {
		return _latitude;
	}
	public void set_longitude( String longitude ){
		this._longitude = longitude;
	}
	public String get_longitude() {
		return _longitude;
	}
	public void set_stationType(int stationType) {
		this._stationType = stationType;
	}
	public int get_stationType() {
		return _stationType;
	}
	public void set_featureMallName(String featureMallName) {
		this._featureMallName = featureMallName;
	}
	public String get_featureMallName() {
		return _featureMallName;
	}
	public void set_featureMallId(int featureMallId) {
		this._featureMallId = featureMallId;
	}
	public int get_featureMallId() {
		return _featureMallId;
	}
	public void set_nearbyStationCode(String nearByStationCode) {
		this._nearbyStationCode = nearByStationCode;
	}
	public String getNearByStationCode() {
		return _nearbyStationCode;
	}
	
}
