/*
 * Request holder reporting whether a user is active in the chat room.
 */
package com.talrora.vo;

public class ChatRoomActiveRequest {

	public String userName;	
	public String sessionKey;	
	public String isActiveInChatRoom;
}
