/*
 * Holds a line's code and name; the only constructor sets both together, and setters can change
 * either later.
 */
package com.syrotor.rapidkl.database;

public class Line {
	
	public Line(String lineCode, String lineName){
		this._lineCode = lineCode;
		this._lineName = lineName;
	}
	
	String _lineCode;
	public String getLineCode(){
		return _lineCode;
	}
	public void setLineCode(String lineCode){
		this._lineCode = lineCode;
	}
	
	String _lineName;
	public String getLineName(){
		return _lineName;
	}
	public void setLineName(String lineName){
		this._lineName = lineName;
	}
}
