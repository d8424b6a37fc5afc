/*
 * Wraps a LivePomelo connection for one live room, turning outgoing actions into JSON requests and
 * incoming server messages into model objects for a single ChatListener. The public request
 * methods build a JSONObject and pass it to sendToServer, which calls client.request on a shared
 * thread pool. LivePomelo calls back through the PomeloListener methods, and onMessage reads
 * body.msgType, parses the payload and calls dispatch. dispatch posts an android Message to the
 * handler, whose handleMessage forwards it to the listener; negative types carry connection status
 * rather than room events. The connected flag gates each public request method, and release
 * disconnects the client and nulls the handler, after which sendToServer and dispatch do nothing.
 */
package com.cydero.m95xiu.live.chat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.CollectionAnimaBean;
import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.bean.HitEggSwitch;
import com.cydero.m95xiu.bean.WSBackPkgGiftBean;
import com.cydero.m95xiu.live.model.FamilyBadgeMessage;
import com.cydero.m95xiu.live.model.OperationMessage;
import com.cydero.m95xiu.live.model.GiftRankInfo;
import com.cydero.m95xiu.live.model.KickTalkMessage;
import com.cydero.m95xiu.live.model.UserInfo;
import com.cydero.m95xiu.live.model.SysBroadcastMessage;
import com.cydero.m95xiu.live.model.RedEnvelopeMessage;
import com.cydero.m95xiu.live.model.GrabSeatMessage;
import com.cydero.m95xiu.live.model.SunLightMessage;
import com.cydero.m95xiu.live.model.EggResultMessage;
import com.cydero.m95xiu.live.model.PkInfo;
import com.cydero.m95xiu.live.model.CdnInfo;
import com.cydero.m95xiu.live.model.LiveStatus;
import com.cydero.m95xiu.live.model.AudienceInfo;
import com.cydero.m95xiu.live.model.LiveChatMessage;
import com.cydero.m95xiu.live.model.ChatEvent;
import com.cydero.m95xiu.live.model.UserInfo2;
import com.cydero.m95xiu.live.model.RankBoard;
import com.cydero.m95xiu.live.model.GiftMessage;
import com.cydero.m95xiu.live.model.TradeInfo;
import com.cydero.m95xiu.live.model.FamilyWeekRank;
import com.cydero.m95xiu.live.model.PurchaseMessage;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天回话
 * 
 */
public class ChatClient2 implements LivePomelo.PomeloListener {
	
	private final String TAG = ChatClient2.class.getName();
	
	/**
	 * Receives every dispatched event on the handler's thread; for onEvent, type is the msgType or
	 * a negative status code, and from is the message's arg1, which the parser sets to 0, 1 or,
	 * for type 21, the etype value.
	 */
	public static interface ChatListener {
		public void onEvent(int type, int from, Object msg);
		public void onSystemNotice(String data);
		public void onChatError(String data);
	}
	
	/**
	 * Set to null by release; sendToServer re-reads it inside its task, so requests queued after
	 * release are skipped.
	 */
	protected LivePomelo client;
	protected ChatListener listener = null;	
	/**
	 * Starts false, becomes true on onConnected or on any incoming message, and false on
	 * onDisconnected; while false, every public request method returns without sending.
	 */
	protected boolean connected;		
	
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that
	 * constructs ChatClient2, and listener callbacks run there. Codes -6 and -7 carry a String
	 * from onSending and onSent respectively, so the casts below rely on dispatch being called
	 * with a String for those codes.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case -6:
				if(listener != null) {
					listener.onSystemNotice((String)message.obj);
				}
				break;
			case -7:
				if(listener != null) {
					listener.onChatError((String)message.obj);
				}
				break;					
			default:
				if(listener != null) {
					listener.onEvent(message.what, message.arg1, message.obj);
				}
				break;
			}
		}		
	};	
	
	/**
	 * The LivePomelo is built with a false final flag and this object as its listener; connected
	 * stays false until LivePomelo reports a connection or delivers a message.
	 */
	public ChatClient2(String host, int port, String sessionId, String userId, String roomId){
		client = new LivePomelo(host, port, sessionId, userId, roomId, false);
		client.setListener(this);
		connected = false;
	}
	
	public void setListener(ChatListener listener) {
		this.listener = listener;
	}
	
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * 发送文字消息
	 * @param msg
	 * @param uid
	 * @param uuid
	 */
	public void sendMessage(String msg, String uid, String uuid) {
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		try {
			mo.put("content", (Object)msg);
			mo.put("target", (Object)uuid);
			mo.put("uid", (Object)uid);
			sendToServer("chat.mobileHandler.send", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提出房间
	 * @param kuid				提出房间的用户ID
	 */
	public void kickUser(String kuid){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		try {
			mo.put("kuid", (Object)kuid);
			sendToServer("chat.mobileHandler.kicking", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 禁言某人
	 * @param guid				禁言的用户ID
	 */
	public void muteUser(String guid){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		try {
			mo.put("guid", (Object)guid);
			sendToServer("chat.mobileHandler.NoTalking", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 取消禁言某人
	 * @param guid
	 */
	public void unmuteUser(String guid){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		try {
			mo.put("guid", (Object)guid);
			sendToServer("chat.mobileHandler.FreeTalking", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送礼物
	 * @param gift_id			礼物ID
	 * @param count				礼物数量
	 */
	public void sendGift(int gift_id, int count, String session_id, int to_uid) {
		
		// Logs even when the gift is then dropped for lack of a connection.
		Log.i("bqt", "++++++送礼物");
		if(!connected) {
			return;
		}
		
		JSONObject mo = new JSONObject();
		try {
			// Numeric ids and counts go out as decimal strings, for example gift_id 12 becomes
			// "12"; the key "acount" is spelled as the same request in sendBackpackGift expects
			// it.
			mo.put("gift_id", (Object)(gift_id+""));
			mo.put("acount", (Object)(count+""));
			mo.put("session_id", (Object)session_id);
			mo.put("touid", (Object)(to_uid+""));
			sendToServer("chat.mobileHandler.sendGift", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送背包送礼
	 * @param gift_id
	 * @param count
	 * @param session_id
	 * @param to_uid
	 */
	public void sendBackpackGift(int gift_id, int count, String session_id, int to_uid) {
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		try {
			// Unlike the other fields, isweb and client_time are sent as numbers, not strings.
			mo.put("isweb", 0);
			mo.put("gift_id", (Object)(gift_id+""));
			mo.put("acount", (Object)(count+""));
			mo.put("session_id", (Object)session_id);
			mo.put("touid", (Object)(to_uid+""));

			// Whole seconds since the epoch, by integer division of milliseconds; for example
			// 1700000000999 ms becomes 1700000000.
			mo.put("client_time", System.currentTimeMillis()/1000);

			sendToServer("chat.mobileHandler.sendBackpackGift", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 请求在线用户列表
	 */
	public void requestOnlineList() {
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		sendToServer("chat.mobileHandler.onlineList", mo);
	}
	
	/**
	 * 检测用户状态
	 * @param uid				被检测的用户ID
	 */
	public void checkUserStatus(int uid){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		try {
			// The uid is sent as a string, for example 42 becomes "42".
			mo.put("uid", (Object)(uid+""));
			sendToServer("chat.mobileHandler.checkUserStatus", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 手游设置守护用户id
	 * @param uid				设置id
	 */
	public void setGuard(int uid){
		if(!connected) {
			return;
		}
		try {
			JSONObject mo = new JSONObject();
		    mo.put("uid", (Object)(uid + ""));
			sendToServer("chat.mobileHandler.setGuard", mo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新用户信息
	 */
	public void refreshUserInfo(){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		sendToServer("chat.mobileHandler.refreshUserinfo", mo);
	}
	
	/**
	 * 更新背包数据
	 */
	public void updateBackpackGift(){
		if(!connected) {
			return;
		}
		// Besides the connection check, the request is sent only for a logged-in user; case 39 of
		// onMessage also calls this method, so that path obeys the same login check.
		if (!AppPreferences.getInstance().isLogin())
			return;
		JSONObject mo = new JSONObject();
		sendToServer("chat.mobileHandler.updateBackpackGift", mo);
	}
	
	
	public void getTopThree(){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		sendToServer("chat.mobileHandler.getTopThree", mo);
	}
	
	/**
	 * 发送消息给服务器
	 * @param route
	 * @param msg
	 */
	public void sendToServer(final String route,final JSONObject msg){
		// The request runs on a pool thread, so callers on the main thread do not block on
		// client.request; the callers check connected, this method does not.
		AndroidUtils.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if (client != null) {
					// Only the log line depends on route and msg being non-null; the request is
					// made either way.
					if (msg != null && route != null) {
						AppLog.info("pomeloTag", "send to server---------route----" + route);
					}
					// client is read when the task runs, not when it is queued, so a release that
					// happens before the task starts makes it skip.
					client.request(route, msg);
				}
			}
		});
	}
	
	/**
	 * 购买守护
	 * @param month				购买时长(月)
	 */
	public void buyGuard(int month){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		try {
			mo.put("session_id", (Object)AppPreferences.getInstance().getUser().getuSessionId());
			mo.put("month", (Object)(month + ""));
			sendToServer("chat.mobileHandler.buyGuard", mo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取cdn节点
	 */
	public void getAnchorCdn(){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		sendToServer("chat.mobileHandler.getAnchorCdn", mo);
	}
	
	/**
	 * 获取用户道具值
	 */
	public void getUsertoolValue(){
		if(!connected) {
			return;
		}
		JSONObject mo = new JSONObject();
		sendToServer("chat.mobileHandler.getUsertoolValue", mo);
	}

	@Override
	public void onMessage(JSONObject msg) {
		// Any incoming message marks the client connected, even if onConnected has not been called
		// yet.
		connected = true;
		if(msg != null) { //解析返回接口
			try{
				AppLog.info("bqt","消息++++++"+msg.toString());
				// getJSONObject throws when body is missing; the outer catch then logs and nothing
				// is dispatched for this message.
				JSONObject bodyMsg = msg.getJSONObject("body");
				// A missing msgType defaults to 1, so such a message is handled as a disconnect
				// event with a null payload.
				int msgType = bodyMsg.optInt("msgType", 1);
				JSONObject json = null;
				// 历史消息(24)和红包直播间(44)的msg是数组
				if (bodyMsg != null && msgType != 24 && msgType != 44) {
					// For types 24 and 44 json stays null; in the other cases that use json, a
					// missing or non-object msg makes json null, the case throws, and the outer
					// catch ends handling.
					json = bodyMsg.optJSONObject("msg");
				}
				switch (msgType) {
					case 0:	//连接进入房间成功
					{
						AppLog.info("web_sock", "---初始化---" + bodyMsg.toString());
						// Entering the room queues three events in order on the same handler: type
						// 0 with the status, -3 with mAnchorFreeAcount, then -5 with the parsed
						// receiver, so listeners see them in that order.
						dispatch(msgType, 0, json.optInt("status", 0));

						UserInfo2 user = UserInfo2.parse(json.optJSONObject("mReciever"));
						dispatch(-3, 0, json.optInt("mAnchorFreeAcount", 0));
						dispatch(-5, 0, user);
					}
					break;
					case 1:	//断开连接
					{
						dispatch(msgType, 0, null);
					}
					break;
					case 2:		//其他用户进场
					{
						AppLog.info("web_sock", "---用户进场---" + bodyMsg.toString());
						UserInfo2 user = UserInfo2.parse(json.optJSONObject("mSender"));
						if(user != null) {
							// Only hidden equal to 1 marks the user hidden; a missing value reads
							// as 0.
							user.setHidden(json.optInt("hidden")==1);
							dispatch(msgType, 1, user);
						}	
					}
					break;
					case 3:	//礼物
					{
						AppLog.info("web_sock", "---送礼---" + bodyMsg.toString());
						dispatch(msgType, 1, new GiftMessage(json));
					}
					
					break;
					case 4:		//公聊、私聊
					{
						AppLog.info("yxh", "---公聊、私聊---" + bodyMsg.toString());
						dispatch(msgType, 0, new ChatEvent(json));
					}
					break;
					case 5:		//用户被踢
					case 6:	//用户被禁言
					case 7:	//用户被解禁
					{
						// Types 5, 6 and 7 share one payload class, so the listener tells kick,
						// mute and unmute apart by the type code.
						dispatch(msgType, 0, new KickTalkMessage(json));
					}
					break;
	
					case 8:		//上下麦
					{
						dispatch(msgType,1, new GrabSeatMessage(json));
					}
					break;
					case 9:	//设定守护
					{
						AppLog.info("web_sock", "---设定守护--" + json.toString());
						dispatch(msgType, 0, new OperationMessage(json));
					}		
					break;
					case 10://系统消息
					{
						// System broadcasts, like type 19 below, are parsed from the whole body
						// rather than from body.msg.
						dispatch(msgType,0,new SysBroadcastMessage(bodyMsg));
					}
					break;
					case 11:			//自定义消息
					{
						dispatch(msgType,0, LiveChatMessage.parseBody(bodyMsg));
					}
					break;
					case 12:	//全网广播
					{
						AppLog.info("web_sock", "---用户广播---" + json.toString());
						LiveChatMessage liveChatMessage = LiveChatMessage.parse(json);
						liveChatMessage.setType(4);//mtype为4,则为广播
						dispatch(msgType,1, liveChatMessage);	
					}
					break;
					case 13:	//观众榜
					{
						AppLog.info("web_sock", "---观众榜---" + bodyMsg.toString());
						dispatch(msgType,0, new AudienceInfo(json.optJSONObject("mAudienceBean")));
					}
					break;
					case 14:		//赠送赠品
					{
						dispatch(msgType,1, new SunLightMessage(json));
					}
					break;
					case 15:	//用户当前信息返回接口
					{
						dispatch(msgType, 0, UserInfo2.parse(json.optJSONObject("mSender")));
					}
					break;
					case 16:		//幸运星礼物折叠效果
					{
						dispatch(msgType,1, new TradeInfo(json));
					}
					break;
					case 17:
					{
						dispatch(msgType, 0, json.toString());
					}
					break;
					case 19:				//异地登录，退出直播间
					{
						AppLog.info(TAG,"收到msgType:"+msgType+"  json:"+bodyMsg.toString());
						dispatch(msgType,0, new SysBroadcastMessage(bodyMsg));
					}
					break;
					case 21:
					{
						// The etype field, default 0, travels in arg1, and the raw JSON object is
						// passed as the payload.
						dispatch(msgType, json.optInt("etype", 0), json);
					}
					break;
					case 22:			//现场观众
					{
						AppLog.info("web_sock_badge", "---现场观众---" + bodyMsg.toString());
						dispatch(msgType, 0, new AudienceInfo(json.optJSONObject("mAudienceBean")));
					}
					break;
					case 23:			//排行榜
					{
						dispatch(msgType, 0, RankBoard.parseRankBoards(json));
					}
					break;	
					case 24: {            //返回历史消息
						// The history array is replayed entry by entry, and only gift entries,
						// those with msgType 3, are dispatched, as ordinary type 3 events flagged
						// as history with arg1 0. For example, an array holding one gift and one
						// chat entry yields one dispatch; entries without msgType default to 1 and
						// are skipped.
						JSONArray jsa = bodyMsg.optJSONArray("msg");
						int s = jsa == null ? 0 : jsa.length();
						for (int i = 0; i < s; i++) {
							JSONObject jo = jsa.optJSONObject(i);
							if (jo == null || jo.equals("{}")) {
								continue;
							}
							int historyMsgType = jo.optInt("msgType", 1);
							switch (historyMsgType) {
								case 3: //历史登录用户送礼、
									GiftMessage gm=new GiftMessage(jo.optJSONObject("msg"));
									gm.setHistory(true);
									dispatch(historyMsgType, 0, gm);
									break;
								default:
									break;
							}
						}
					}
					break;
					case 25: {
						// The level is boxed as an Integer, and a missing level gives 0.
						dispatch(msgType, 0, Integer.valueOf(json.optInt("level", 0)));
					}
					break;
					case 26: {
						dispatch(msgType,1, new GiftMessage(json));
					}
					break;
					case 27:
					{
						AppLog.info("web_sock", "---查询免费礼物--" + json.toString());
						dispatch(msgType, 1, new FreeGiftChangeBean(json));
					}
					break;
					case 28:
					{
						AppLog.info("web_sock", "---送背包礼物---" + bodyMsg.toString());
						dispatch(msgType, 1, new WSBackPkgGiftBean(json));
					}
					break;
					case 31:
					{
						AppLog.info("web_sock", "---全网礼物动画---" + json.toString());
						dispatch(msgType, 1, new GiftMessage(json));
					}
					break;
					case 32:
					{
						AppLog.info("web_sock", "---帮会冠名---" + json.toString());
						dispatch(msgType, 0, FamilyWeekRank.fromJson(json));
					}
					break;
					case 33:
					{
						AppLog.info("web_sock", "---用户更新信息---" + json.toString());
						UserInfo2 user = UserInfo2.parse(json.optJSONObject("mSender"));
						if(user != null) {
							dispatch(msgType, 1, user);
						}
					}
					break;
					case 34:
					{
						AppLog.info("web_sock", "---帮会集结令---" + json.toString());
						dispatch(msgType, 1, new FamilyBadgeMessage(json));
					}
					break;
					case 35:
					{
						CollectionAnimaBean collectionAnimaBean  = new CollectionAnimaBean(json);
						AppLog.info("web_sock", "---帮会成功---" + json.toString());
						dispatch(msgType, 0, collectionAnimaBean);
					}
					break;
					case 37:
					{
						AppLog.info("web_sock", "---砸蛋结果---" + json.toString());
						dispatch(msgType, 1, new EggResultMessage(json));
					}
					break;
					case 38:
					{
						AppLog.info("web_sock", "---砸蛋开关返回---" + json.toString());
						dispatch(msgType, 0, new HitEggSwitch(json));
					}
					break;
					case 39:
					{
						AppLog.info("web_sock", "---通知用户请求更新信息的接口---" + json.toString());
						// Nothing is dispatched for this type; mStatus 1 triggers a backpack
						// request and 2 a user-info request, each subject to its own connection
						// and login checks, and any other value does nothing.
						int mStatus = json.optInt("mStatus");
						switch (mStatus){
							case 1:							//1 代表更新背包数据
								updateBackpackGift();
								break;
							case 2:							//2代表刷新用户基本信息。
								refreshUserInfo();
								break;
							default:
								break;
						}
					}
					break;
					case 40:
						AppLog.info("web_sock", "---更新背包数据返回--" + json.toString());
						dispatch(msgType, 1, json);
						break;
					case 41:
					{
						AppLog.info("web_sock", "---推荐主播--" + json.toString());
						// getJSONArray throws when anchors is missing, which ends handling in the
						// outer catch; an empty array dispatches nothing.
						JSONArray jArray = json.getJSONArray("anchors");
						if(jArray!=null && jArray.length() > 0){
							List<AnchorBean> list = new ArrayList<>();
							for(int i = 0;i<jArray.length();i++){
								JSONObject jo = jArray.optJSONObject(i);
								AnchorBean anchorBean = new AnchorBean(jo);
								list.add(anchorBean);
							}
							dispatch(msgType, 0, list);
						}
					}
					break;
					case 42:
					{
						AppLog.info("web_sock", "---头条礼物返回---" + json.toString());
						GiftRankInfo giftRankInfo = new GiftRankInfo(json);
						dispatch(msgType, 0, giftRankInfo);
					}
					break;
					case 43:
					{
						AppLog.info("web_sock", "---pk信息返回---" + json.toString());
						// An empty object is not dispatched, so the listener never receives a
						// PkInfo built from "{}".
						if(!TextUtils.isEmpty(json.toString()) && !json.toString().equals("{}")){
							dispatch(msgType, 0, new PkInfo(json));
						}

					}
					break;
					case 44:       //广播最近发红包的主播直播间
					{
						Log.i("bqt", "++++++最近发红包的主播直播间");
						AppLog.info("web_sock", "---最近发红包的主播直播间---" + bodyMsg.toString());
						JSONArray jArray = bodyMsg.optJSONArray("msg");
						// Each red envelope in the array becomes its own type 44 event; a missing
						// or empty array dispatches nothing.
						if (!(jArray == null || jArray.toString().equals("[]"))) {
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject jsonObject = jArray.optJSONObject(i);
								dispatch(msgType, 0, new RedEnvelopeMessage(jsonObject));
							}
						}
					}
					break;
					case 45:
					case 46:   // 抢红包
					{
						AppLog.info("web_sock", "---抢红包结果---" + json.toString());
						dispatch(msgType, 1, new RedEnvelopeMessage(json));
					}
					break;
					case 47:
					{
						AppLog.info("web_sock", "---购买守护返回---" + json.toString());
						if(!TextUtils.isEmpty(json.toString()) && !json.toString().equals("{}"))
							dispatch(msgType,1,new PurchaseMessage(json));
					}
					break;
					case 48:
					{
						AppLog.info("web_sock", "---骑士列表返回---" + json.toString());
						JSONArray jsonArray = json.optJSONArray("knightList");
						List<UserInfo> list = new ArrayList<>();
						// Unlike type 41, the list is dispatched even when knightList is missing
						// or empty, so the listener may receive an empty list.
						if(jsonArray!=null && jsonArray.length() > 0){
							for(int i=0;i<jsonArray.length();i++){
								JSONObject jsonObject = jsonArray.optJSONObject(i);
								UserInfo userInfo = new UserInfo(jsonObject);
								list.add(userInfo);
							}
						}
						dispatch(msgType,0,list);
					}
					break;
					case 50:		//获取指定主播节点
					{
						dispatch(msgType, 0, new CdnInfo(json));
					}
					break;
					case 53:		//获取用户道具值
					{
						dispatch(msgType, 0, json);
					}
					break;
					case 54:
					{
						// Reads anchor from the body itself, not from body.msg, and dispatches
						// only when that object is not empty.
						JSONObject object = bodyMsg.optJSONObject("anchor");
						if (!LiveUtil.isEmptyJsonObject(object)) {
							dispatch(msgType, 0, new LiveStatus(object));
						}
					}
					break;
					default:
						break;
				}	
			}catch(Exception e) {
				AppLog.error("pomeloTag", "onMessageListener()-->"+e.getMessage());
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void onConnected() {
		connected = true;
		// Connection status uses negative codes so it cannot clash with server msgType values: -2
		// connected, -1 disconnected, -20 disabled, all delivered through onEvent.
		dispatch(-2, 0, null);
	}

	@Override
	public void onDisconnected() {
		connected = false;
		dispatch(-1, 0, null);
	}

	@Override
	public void onSending(String msg) {
		// Code -6 is routed by handleMessage to onSystemNotice rather than onEvent.
		dispatch(-6, 0, msg);
	}

	@Override
	public void onSent(String msg) {
		// Code -7 is routed by handleMessage to onChatError rather than onEvent.
		dispatch(-7, 0, msg);
	}
	
	@Override
	public void onDisabled() {
		dispatch(-20, 0, null);
	}
	
	protected void dispatch(int type, int arg1, Object msg) {
		if(handler != null) {
			// obtainMessage takes a pooled Message, and sendMessage queues it, so events reach the
			// listener asynchronously and in the order they were dispatched.
			Message message = handler.obtainMessage();
			message.what = type;
			message.arg1 = arg1;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * A second call finds client and handler already null and does nothing.
	 */
	public void release() {		
		if(client != null) {
			client.disconnect2();
			client = null;
		}
		if(handler != null) {
			// Clearing pending messages before dropping the handler means events still queued at
			// release time never reach the listener; afterwards dispatch does nothing.
			handler.removeCallbacksAndMessages(null);
			handler=null;
		}
	}
}
