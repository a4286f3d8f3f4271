/*
 * Shared content-type strings and a connection timeout value for the REST client request classes.
 */
package com.rv.restclient;

public interface Constants {
	public static final String	APPLICATION_URL_ENCODED	= "application/x-www-form-urlencoded";
	public static final String	APPLICATION_JSON		= "application/json";
	public static final int		CONNECTION_TIME_OUT		= 40000;
}
