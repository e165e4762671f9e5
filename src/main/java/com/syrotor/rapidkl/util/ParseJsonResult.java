package com.syrotor.rapidkl.util;

/**
 * Interface to parse a Json result.
 *
 *
 */
public interface ParseJsonResult {

	public void parse_result( String url );
	
	/**
	 * Builds a request URL from any number of parameters, including none.
	 */
	public String format_url( String ... params );
	
	public String authentication(  );
	
}
