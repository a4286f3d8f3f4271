/*
 * Holder for one chat message and its sender, recipient and display details.
 */
package com.talrora.vo;

public class ChatDetails {
	
	public String chatUserId;
	public String fromUserId;
	public String toUserId;
	public String time;
	public String date;
	public String message;
	public String displayName;
	/**
	 * Defaults to offline until set.
	 */
	public String onlineStatus = "offline";
	public String readStatus; 	
	public long timeInMillis;
}
