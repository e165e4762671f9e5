/*
 * Pairs a table name with its row count, a version number and a partial marker. The accessors are
 * package-private, so only classes in this package read or change the fields after construction.
 */
package com.syrotor.rapidkl.database;

public class TableVersion {
	
	/**
	 * Sets partial to an empty string rather than leaving it null.
	 */
	public TableVersion( String tableName, int rowCount, Double versionNum ){
		_tableName = tableName;
		_rowCount = rowCount;
		_versionNum = versionNum;
		_partial = "";
	}
	
	public TableVersion( String tableName, int rowCount, Double versionNum, String partial ){
		_tableName = tableName;
		_rowCount = rowCount;
		_versionNum = versionNum;
		_partial = partial;
	}

	private String _tableName;
	String get_tableName() {
		return _tableName;
	}
	void set_tableName(String tableName) {
		this._tableName = tableName;
	}
	private int _rowCount;
	int get_rowCount() {
		return _rowCount;
	}
	void set_rowCount(int rowCount) {
		this._rowCount = rowCount;
	}
	/**
	 * Boxed, so it holds null if the caller passes null.
	 */
	private Double _versionNum;
	Double get_versionNum() {
		return _versionNum;
	}
	void set_versionNum(Double versionNum) {
		this._versionNum = versionNum;
	}
	
	private String _partial;
	String get_partial() {
		return _partial;
	}

	void set_partial(String partial) {
		this._partial = partial;
	}
	
}
