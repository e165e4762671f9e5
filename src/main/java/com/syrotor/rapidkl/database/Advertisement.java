package com.syrotor.rapidkl.database;

import java.util.Date;

/**
 * Holds one advertisement's settings. There is no no-arg constructor, so every field must be given
 * up front. The setters allow changes later.
 */
public class Advertisement {
	
	private String _adID;
	private String _adType;
	private String _adOwner;
	private String _imageURL;
	private int _interval;
	private Date _lastLoaded;
	private String _name;
	private String _redirectURL;
	
	
	
	/**
	 * Owner is the third argument even though it is assigned last, so callers must pass it right
	 * after the ad type.
	 */
	public Advertisement(String _adID, String _adType, String _adOwner,
			String _imageURL, int _interval, Date _lastLoaded, String _name,
			String _redirectURL) {
		super();
		this._adID = _adID;
		this._adType = _adType;
		this._imageURL = _imageURL;
		this._interval = _interval;
		this._lastLoaded = _lastLoaded;
		this._name = _name;
		this._redirectURL = _redirectURL;
		this._adOwner=_adOwner;
	}
	/**
	 * @return the _adID
	 */
	public String get_adID() {
		return _adID;
	}
	/**
	 * @param _adID the _adID to set
	 */
	public void set_adID(String _adID) {
		this._adID = _adID;
	}
	/**
	 * @return the _adType
	 */
	public String get_adType() {
		return _adType;
	}
	/**
	 * @param _adType the _adType to set
	 */
	public void set_adType(String _adType) {
		this._adType = _adType;
	}
	/**
	 * @return the adOwner
	 */
	public String get_adOwner() {
		return _adOwner;
	}
	/**
	 * @param adOwner the adOwner to set
	 */
	public void set_adOwner(String adOwner) {
		this._adOwner = adOwner;
	}
	/**
	 * @return the _imageURL
	 */
	public String get_imageURL() {
		return _imageURL;
	}
	/**
	 * @param _imageURL the _imageURL to set
	 */
	public void set_imageURL(String _imageURL) {
		this._imageURL = _imageURL;
	}
	/**
	 * @return the _interval
	 */
	public int get_interval() {
		return _interval;
	}
	/**
	 * @param _interval the _interval to set
	 */
	public void set_interval(int _interval) {
		this._interval = _interval;
	}
	/**
	 * @return the _lastLoaded
	 */
	public Date get_lastLoaded() {
		// Returns the stored Date itself, so a caller who changes it also changes this object.
		return _lastLoaded;
	}
	/**
	 * @param _lastLoaded the _lastLoaded to set
	 */
	public void set_lastLoaded(Date _lastLoaded) {
		this._lastLoaded = _lastLoaded;
	}
	/**
	 * @return the _name
	 */
	public String get_name() {
		return _name;
	}
	/**
	 * @param _name the _name to set
	 */
	public void set_name(String _name) {
		this._name = _name;
	}
	/**
	 * @return the _redirectURL
	 */
	public String get_redirectURL() {
		return _redirectURL;
	}
	/**
	 * @param _redirectURL the _redirectURL to set
	 */
	public void set_redirectURL(String _redirectURL) {
		this._redirectURL = _redirectURL;
	}
}
