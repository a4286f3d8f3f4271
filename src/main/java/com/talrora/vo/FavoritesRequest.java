/*
 * Paged request: session plus start index and number of rows to fetch.
 */
package com.talrora.vo;

public class FavoritesRequest {

	public String userName;	
	public String sessionKey;
	public int startIndex;
	public int noRows;
}
