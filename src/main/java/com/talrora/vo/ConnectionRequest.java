/*
 * Paged request: session plus a start index and row count.
 */
package com.talrora.vo;

public class ConnectionRequest {

	public String userName;	
	public String sessionKey;
	public int startIndex;
	public int noRows;
}
