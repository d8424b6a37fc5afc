package com.cydero.m95xiu.phive.chat;

import android.util.Log;

import com.cydero.m95xiu.live.model.CandyResult;
import com.cydero.m95xiu.live.model.IntegralResult;
import com.cydero.m95xiu.live.chat.ChatClient2;

import org.b.b_2;
import org.b.c_2;

/**
 * Adds candy, integral and gift requests; each request is silently dropped while not connected.
 */
public class ChatHandler extends ChatClient2{
	 
	  
	public int pendingCount; 
	public ChatHandler(String host, int port, String openid, String roomInfo,
			String nickname) { 
		super(host, port, openid, roomInfo, nickname);
	}
	  
	
	public void requestThreeList() {
		if (connected)
			sendToServer("chat.mobileHandler.threeList", new c_2());
	}
	
	/**
	 * 请求房间在线列表
	 */
	public void requestOnlineList2(){ 
		if(connected){ 
			sendToServer("chat.mobileHandler.onlineList", new c_2());
		}
	}
	
	public void requestUserCandy(){ 
		if(connected){ 
			sendToServer("chat.mobileHandler.getUserCandy", new c_2());
		}
	}
	
	public void requestSendCandy(){
		if(connected){  
			sendToServer("chat.mobileHandler.sendCandy", new c_2());
		}
	}
	 
	public void sendGift2(int gift_id,int account,String session_id,int uid){  
		// The payload field name "acount" is spelled this way.
		Log.i("bqt", "++++++送礼物");
		if (connected) {
			c_2 body = new c_2();
			try {
				body.a("gift_id", (Object) ("" + gift_id));
				body.a("acount", (Object) ("" + account));
				body.a("touid", (Object) ("" + uid));
				body.a("session_id", (Object) session_id);
				// client_time is sent in seconds, not milliseconds.
				body.b("client_time", System.currentTimeMillis() / 1000);
				sendToServer("chat.mobileHandler.sendGift", body);
			} catch (b_2 e) {
				e.printStackTrace();
			} 
		}
	}
	
	@Override
	public void onMessage(c_2 message) { 
		// Any incoming message marks the client as connected.
		connected = true;
		if (message != null) {
            try {
                final c_2 body = message.f("body");
                // msgType defaults to 1 when absent; types 24 and 44 carry no "msg" object, so
                // json stays null for them.
                int msgType = body.a("msgType", 1);
                c_2 json = null;
                if (body != null && msgType != 24 && msgType != 44) {
                    json = body.o("msg");
                }
                switch (msgType) {
				// Types 51 and 52 are handled here; every other type goes to the parent class.
				case 51:
					dispatch(msgType, 0, new CandyResult(json));
					break;
                case 52:   
                	dispatch(msgType, 0, new IntegralResult(json));
                	break;
				default:
					super.onMessage(message);
					break;
				}
			} catch (b_2 e) {

				e.printStackTrace();
			}
		}
	}
}
