/*
 * Holds the text shown in one cell of a route result list: a cell type, line and station codes, a
 * station name, a description and a price, all kept as strings with no checks.
 */
package com.syrotor.rapidkl;

public class DataAdapterRoutesResult {
	private String _cellType;
	private String _lineCode;
	private String _stationCode;
	private String _stationName;
	private String _description;
	/**
	 * The price is kept as text, so any formatting comes from whoever builds the object.
	 */
	private String _price;
	
	public DataAdapterRoutesResult(final String cellType, final String lineCode, final String stationCode, 
			final String stationName, final String description, final String price) 
	{
		this._cellType = cellType;
		// Only the line code is assigned through its setter; the other fields are set directly,
		// with the same effect since every setter is a plain assignment.
		this.set_lineCode(lineCode);
		this._stationCode = stationCode;
		this._stationName = stationName;
		this._description = description;
		this._price = price;
	}
	
	public String get_cellType() {
		return _cellType;
	}
	public void set_cellType(String _cellType) {
		this._cellType = _cellType;
	}
	public String get_stationCode() {
		return _stationCode;
	}
	public void set_stationCode(String _stationCode) {
		this._stationCode = _stationCode;
	}
	public String get_description() {
		return _description;
	}
	public void set_description(String _description) {
		this._description = _description;
	}
	public String get_price() {
		return _price;
	}
	public void set_price(String _price) {
		this._price = _price;
	}
	public String get_stationName() {
		return _stationName;
	}
	public void set_stationName(String _stationName) {
		this._stationName = _stationName;
	}
	public String get_lineCode() {
		return _lineCode;
	}
	public void set_lineCode(String _lineCode) {
		this._lineCode = _lineCode;
	}
	
}
