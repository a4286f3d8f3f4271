/*
 * Receives broadcast intents and turns them into one of three callbacks on the listener given at
 * construction: chat message received, chat server connected, or chat server disconnected.
 */
package com.talrora.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ChatMessageReceiver extends BroadcastReceiver {
protected ChatReceiverListener listener;
	
	public ChatMessageReceiver(ChatReceiverListener listener) {
		this.listener = listener;
	}
	
	public interface ChatReceiverListener {
	    public void onChatReceived(Intent intent);
	    public void onChatServerConnected();
	    public void onChatServerDisconnected();
	 }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intents without extras are dropped. The flags are tested in order, so isChatMessage wins
		// over the connection flags.
		if(intent != null && intent.getExtras() != null){
			if(intent.getBooleanExtra("isChatMessage", false)){
				listener.onChatReceived(intent);
			}else if(intent.getBooleanExtra("isChatServerConnected", false)){
				listener.onChatServerConnected();
			}else if(!intent.getBooleanExtra("isChatServerConnected", false)){
				// Reached for any intent with extras whose isChatMessage and isChatServerConnected
				// flags are both false or absent.
				listener.onChatServerDisconnected();
			}
		}
	}
}
