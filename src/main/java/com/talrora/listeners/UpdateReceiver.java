/*
 * Receives broadcast intents and forwards each to at most one UpdateListener callback, chosen by
 * boolean extras tested in a fixed order. The first flag found true wins, and the remaining flags
 * are not checked. Push, chat-room push and participant-count callbacks get the whole intent.
 * onLogout gets only the "message" string extra, and the rest get no arguments.
 */
package com.talrora.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdateReceiver extends BroadcastReceiver {
	
	protected UpdateListener listener;
	
	public UpdateReceiver(UpdateListener listener) {
		this.listener = listener;
	}
	
	public interface UpdateListener {
	public void onCountChanged();
	public void onLogout(String message);
	public void onPushReceived(Intent intent);
	public void onChatRoomPushReceived(Intent intent);
	public void onChatRoomParticipantCountChanged(Intent intent);
	public void onChatRoomJoined();
	public void onChatRoomJoinFailed();
	public void onInboxMsgReceived();
	 }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents with no extras are ignored. Because the flags are checked in order, an intent
		// carrying both isCountUpdated and isLogout as true only triggers onCountChanged.
		if(intent != null && intent.getExtras() != null){
			if(intent.getBooleanExtra("isCountUpdated", false)){
				listener.onCountChanged();
			}else if(intent.getBooleanExtra("isLogout", false)){
				// getStringExtra returns null when "message" is absent, so onLogout may receive
				// null.
				listener.onLogout(intent.getStringExtra("message"));
			}else if(intent.getBooleanExtra("isPushReceived", false)){
				listener.onPushReceived(intent);
			}else if(intent.getBooleanExtra("isChatRoomPushReceived", false)){
				listener.onChatRoomPushReceived(intent);
			}else if(intent.getBooleanExtra("isChatRoomParticipantCountChanged", false)){
				listener.onChatRoomParticipantCountChanged(intent);
			}else if(intent.getBooleanExtra("isInboxMsg", false)){
				listener.onInboxMsgReceived();
			}else if(intent.getBooleanExtra("isChatRoomJoined", false)){
				listener.onChatRoomJoined();
			}else if(intent.getBooleanExtra("isChatRoomJoinFailed", false)){
				listener.onChatRoomJoinFailed();
			}
		}		
	}
}
