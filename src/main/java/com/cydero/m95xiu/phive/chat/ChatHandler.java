/*
 * Extends the chat client with room requests, each sent only while connected and otherwise dropped
 * without notice, plus a gift sender. onMessage marks the connection live on any incoming message,
 * routes candy and integral replies (types 51 and 52) to dispatch as parsed results, and passes
 * every other type to the parent handler.
 */
package com.cydero.m95xiu.phive.chat;

import android.util.Log;

import com.cydero.m95xiu.live.model.CandyResult;
import com.cydero.m95xiu.live.model.IntegralResult;
import com.cydero.m95xiu.live.chat.ChatClient2;
import com.cydero.m95xiu.util.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatHandler extends ChatClient2{
	 
	  
	public int socketState; 
	public ChatHandler(String host, int port, String sessionId, String userId,
			String roomId) { 
		super(host, port, sessionId, userId, roomId);
	}
	  
	
	public void requestThreeList() {
		if (connected)
			sendToServer("chat.mobileHandler.threeList", new JSONObject());
	}
	
	/**
	 * 请求房间在线列表
	 */
	public void requestOnlineList2(){ 
		if(connected){ 
			sendToServer("chat.mobileHandler.onlineList", new JSONObject());
		}
	}
	
	public void requestUserCandy(){ 
		if(connected){ 
			sendToServer("chat.mobileHandler.getUserCandy", new JSONObject());
		}
	}
	
	/** 进入房间后登记 */
	public void refreshTips(){
		if(connected){
			sendToServer("chat.mobileHandler.joinRoom", new JSONObject());
		}
	}
	
	/** 隐身状态 */
	public void refreshMuteState(){
		if(connected){
			JSONObject body = new JSONObject();
			try {
				// The hide status comes from the stored user, so that user must be available
				// before this call.
				body.put("hide_status", AppPreferences.getInstance().getUser().getHideStatus());
				sendToServer("chat.mobileHandler.hideStatus", body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void requestSendCandy(){
		if(connected){  
			sendToServer("chat.mobileHandler.sendCandy", new JSONObject());
		}
	}
	 
	public void sendGift2(int gift_id,int account,String session_id,int uid){  
		Log.i("bqt", "++++++送礼物");
		if (connected) {
			JSONObject body = new JSONObject();
			try {
				// Ids and amount are sent as strings; client_time is seconds since the epoch.
				body.put("gift_id", (Object) ("" + gift_id));
				body.put("acount", (Object) ("" + account));
				body.put("touid", (Object) ("" + uid));
				body.put("session_id", (Object) session_id);
				body.put("client_time", System.currentTimeMillis() / 1000);
				sendToServer("chat.mobileHandler.sendGift", body);
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
	
	@Override
	public void onMessage(JSONObject message) { 
		connected = true;
		if (message != null) {
            try {
                // A message without body throws here and is only logged, never reaching the parent
                // handler.
                final JSONObject body = message.getJSONObject("body");
                // A missing msgType counts as 1; types 24 and 44 skip msg extraction, so json
                // stays null for them.
                int msgType = body.optInt("msgType", 1);
                JSONObject json = null;
                if (body != null && msgType != 24 && msgType != 44) {
                    json = body.optJSONObject("msg");
                }
                switch (msgType) {
				case 51:
					// The second dispatch argument is always 0 for these replies.
					dispatch(msgType, 0, new CandyResult(json));
					break;
                case 52:   
                	dispatch(msgType, 0, new IntegralResult(json));
                	break;
				default:
					super.onMessage(message);
					break;
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}
}
