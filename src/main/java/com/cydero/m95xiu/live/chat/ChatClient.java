/*
 * Wraps a LivePomelo connection for one live room. Outgoing actions become JSON requests on named
 * chat.chatHandler routes, and incoming server pushes are parsed by msgType into model objects and
 * passed to a single ChatListener. Most request methods check the connected flag and then hand the
 * JSON to sendRequest, which makes the network call on a pool thread. Pomelo callbacks set or
 * clear connected and post every event through the Handler, so listener methods run on the looper
 * of the thread that built this object; negative codes mark connection-state events. Call release
 * last, because afterwards client and handler are null and later sends and dispatches are dropped.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PomeloListener of its own LivePomelo, so the connection, not app code, invokes every
 * callback below.
 */
public class ChatClient implements LivePomelo.PomeloListener {

	/**
	 * Set to null by release; sendRequest checks it when its task runs, not when the task is
	 * queued.
	 */
	protected LivePomelo client;
	/**
	 * False until onConnected or any onMessage arrives, and set back to false by onDisconnected;
	 * almost every request method silently drops its request while this is false.
	 */
	protected boolean connected;
	private final String TAG = ChatClient.class.getName();

	/**
	 * Registers itself as the connection's listener at once, so all callbacks land here; connected
	 * starts false, so guarded sends are ignored until the server answers.
	 */
	public ChatClient(String server, int port, String sessionId,
					  String userId, String roomId) {
		client = new LivePomelo(server, port, sessionId, userId, roomId,
				false);
		client.setListener(this);
		connected = false;
	}

	/**
	 * Receives everything the handler delivers: onNotice gets the sending log (code -6), onAlert
	 * gets the sent log (code -7), and onEvent gets every other code with its arg and payload.
	 */
	public interface ChatListener {
		void onEvent(int type, int data, Object obj);

		void onNotice(String log);

		void onAlert(String log);
	}

	/**
	 * Stays null until setListener is called; events handled while it is null are dropped.
	 */
	protected ChatListener listener = null;

	public void setListener(ChatListener listener) {
		this.listener = listener;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * ruler is sent under the key uid and uid under target; when disconnected nothing is sent and
	 * no error is reported.
	 */
	public void sendChatMessage(String message, String ruler, String uid) {
		if (connected) {
			JSONObject params = new JSONObject();
			try {
				params.put("content", (Object) message);
				params.put("target", (Object) uid);
				params.put("uid", (Object) ruler);
				sendRequest("chat.chatHandler.send", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendKick(String k_uid) {
		if (connected) {
			JSONObject params = new JSONObject();
			try {
				params.put("kuid", (Object) k_uid);
				sendRequest("chat.chatHandler.kicking", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * sendNoTalking and sendFreeTalking build the same guid payload and differ only in route.
	 */
	public void sendNoTalking(String k_uid) {
		if (connected) {
			JSONObject params = new JSONObject();
			try {
				params.put("guid", (Object) k_uid);
				sendRequest("chat.chatHandler.NoTalking", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendFreeTalking(String k_uid) {
		if (connected) {
			JSONObject params = new JSONObject();
			try {
				params.put("guid", (Object) k_uid);
				sendRequest("chat.chatHandler.FreeTalking", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Numbers are sent as strings by concatenating them with an empty string, so type 12, count 3
	 * and uidTo 1005 become gift_id "12", acount "3" and touid "1005".
	 */
	public void sendGift(int type, int count, String session, int uidTo) {
		Log.i("bqt","++++++送礼物");
		if (connected) {
			JSONObject params = new JSONObject();
			try {
				params.put("gift_id", (Object) ("" + type));
				params.put("acount", (Object) ("" + count));
				params.put("session_id", (Object) session);
				params.put("touid", (Object) ("" + uidTo));
				sendRequest("chat.chatHandler.sendGift", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Same payload as sendGift plus isweb as the integer 0, sent on the backpack route.
	 */
	public  void sendBackpackGift(int type, int count, String session, int uidTo){
		if (connected) {
			JSONObject params = new JSONObject();
			try {
				params.put("isweb",0);
				params.put("gift_id", (Object) ("" + type));
				params.put("acount", (Object) ("" + count));
				params.put("session_id", (Object) session);
				params.put("touid", (Object) ("" + uidTo));
				sendRequest("chat.chatHandler.sendBackpackGift", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Here isweb is the string "0", not the integer that sendBackpackGift sends.
	 */
	public void sendFreeGift(int count) {
		if (connected) {
			JSONObject params = new JSONObject();
			try {
				params.put("acount", (Object) ("" + count));
				params.put("isweb", (Object) "0");
				sendRequest("chat.chatHandler.sendFreeGift", params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public void requestKnightList() {
		if (connected) {
			sendRequest("chat.chatHandler.knightList", new JSONObject());
		}
	}

	public void requestThreeList() {
		if (connected) {
			sendRequest("chat.chatHandler.threeList", new JSONObject());
		}
	}

	public void requestOnlineList() {
		if (connected) {
			sendRequest("chat.chatHandler.onlineList", new JSONObject());
		}
	}

	/**
	 * The uid goes out as a string; any answer arrives later through onMessage, not as a return
	 * value.
	 */
	public void checkUserStatus(int uid) {
		if (connected) {
			JSONObject out = new JSONObject();
			try {
				out.put("uid", (Object) ("" + uid));
				sendRequest("chat.chatHandler.checkUserStatus", out);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendFreeGiftTime(int heart) {
		if (connected) {
			JSONObject out = new JSONObject();
			try {
				out.put("heart", (Object) ("" + heart));
				sendRequest("chat.chatHandler.freeGiftTime", out);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Sends a null body and, unlike the other request methods, does not check connected;
	 * sendRequest still skips it once client is null.
	 */
	public  void sendGangMass(){
		sendRequest("chat.chatHandler.Gangmass", null);
	}
	/**
	 * Concatenating with an empty string turns a null content into the string "null".
	 */
	public  void broadcastGold( String content){
		if(connected){
			JSONObject object = new JSONObject();
			try {
				object.put("content", (Object) (""+content));
				sendRequest("chat.chatHandler.BroadcastGold", object);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	/*抢座*/
	public void  grabSeat(int uid ,int number){
		// The first argument is sent under the key type and number as a string, so grabSeat(2, 5)
		// sends type "2" and number "5".
		if(connected){
			JSONObject object = new JSONObject();
			try {
				object.put("type", (Object) (""+uid));
				object.put("number", (Object) (""+number));
				sendRequest("chat.chatHandler.GrabSeat", object);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	/*设定守护*/
	public void setGuard(int level){
		// The level argument is sent as a string under the key uid.
		if(connected){
			try {
				JSONObject object = new JSONObject();
				object.put("uid", (Object) (""+level));
				sendRequest("chat.chatHandler.setGuard", object);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	/*商城消息*/
	public  void sendShopMessage(String shopId){
		if(connected){
			JSONObject object = new JSONObject();
			try {
				object.put("pay_id", (Object) shopId);
				sendRequest("chat.chatHandler.shopMsg",object);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	/*抢红包*/
	public  void  grabRedPacket(String redId,String type){
		// The session id is read from the stored user at call time, not taken from the values
		// given to the constructor.
		Log.i("bqt","++++++抢红包socket");
		if(connected){
			JSONObject object = new JSONObject();
			try {
				object.put("session_id", (Object) AppPreferences.getInstance().getUser().getuSessionId());
				object.put("isweb",0);
				object.put("redid", (Object) redId) ;
				object.put("gift_id", (Object) type);
				sendRequest("chat.chatHandler.rodRed",object);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
	/*刷新用户信息*/
	public  void  refreshUserInfo(){
		if(connected) {
			sendRequest("chat.chatHandler.refreshUserinfo", new JSONObject());
		}
	}
	/*刷新用户背包*/
	public  void updateBackpackGift(){
		// Also requires a logged-in user; a type 39 server message with mStatus 1 triggers this
		// call.
		if(connected&& AppPreferences.getInstance().isLogin()){
			sendRequest("chat.chatHandler.updateBackpackGift", new JSONObject());
		}
	}
	/*请求TOP3*/
	public  void  requestTopThree(){
		if(connected) {
			sendRequest("chat.chatHandler.getTopThree", new JSONObject());
		}
	}
	/*游戏开关*/
	public  void  sendGameSwitch(){
		// Sends the fixed integers game 4 and client 2; any exception while building the object is
		// swallowed without a log.
		if(connected){
			try {
				JSONObject object = new JSONObject();
				object.put("game",4);
				object.put("client",2);
				sendRequest("chat.chatHandler.gameSwitch",object);
			} catch (Exception e) {
			}
		}

	}
	/*推荐主播*/
	public  void  requestRandomAnchors(){
		if(connected) {
			sendRequest("chat.chatHandler.getRandomAnchors", new JSONObject());
		}
	}
	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that constructs
	 * ChatClient; all listener calls run on that thread, whatever thread the Pomelo callbacks
	 * arrive on.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//handle messages
			switch (msg.what) {
				// -7 comes from onSent and -6 from onSending; both carry a String log.
				case -7:
					if (listener != null)
						listener.onAlert((String) msg.obj);
					break;
				case -6:
					if (listener != null)
						listener.onNotice((String) msg.obj);
					break;
				default:
					if (listener != null)
						listener.onEvent(msg.what, msg.arg1, msg.obj);
					break;
			}

		}
	};

	/**
	 * Copies what, arg and obj into a pooled Message and queues it, so delivery is asynchronous
	 * and keeps posting order; once release has nulled handler, events are silently dropped.
	 */
	protected void dispatchMessage(int what, int arg, Object obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.arg1 = arg;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onConnected() {
		// Code -2 tells the listener that the connection is up.
		connected = true;
		dispatchMessage(-2, 0, null);
	}

	@Override
	public void onMessage(JSONObject json) {
		// Any incoming message also marks the client as connected, even if onConnected was never
		// seen.
		connected = true;
		if(json!=null){
			try {
				AppLog.info("bqt", "消息++++++"+json.toString());
				// getJSONObject throws when body is missing or not an object, and the catch at the
				// end logs the error and drops the message; a missing msgType defaults to 1.
				JSONObject body = json.getJSONObject("body");
				int msgType = body.optInt("msgType",1);
				JSONObject msg = null;
				// types 24 and 44 carry an array under "msg"
				if(body!=null) {
						// For all other types msg stays null when the field is absent or not an
						// object; cases that read it then throw into the outer catch, and that
						// message is lost.
						if(msgType!=24&&msgType!=44){
							msg = body.optJSONObject("msg");
						}
				}
				// The server's msgType is reused as the event code, so listeners switch on the
				// same numbers; types not listed fall to default and are ignored.
				switch (msgType) {
					
					case 10:
						dispatchMessage(msgType, 0, new SysBroadcastMessage(body));
						break;
					case 11:
						// fromBody reads the whole body, while type 12 below parses only the msg
						// object.
						LiveChatMessage chatMessage = LiveChatMessage.fromBody(body);
						dispatchMessage(msgType, 0, chatMessage);
						break;
					case 13:
						AppLog.info("web_sock","---观众榜---" + body.toString());
						AudienceInfo audienceInfo = new AudienceInfo(msg.optJSONObject("mAudienceBean"));
						dispatchMessage(msgType, 0, audienceInfo);
						break;
					case 22:
						AppLog.info("web_sock_badge","---现场观众---" + body.toString());
						dispatchMessage(msgType, 0, new AudienceInfo(msg.optJSONObject("mAudienceBean")));
						break;
					case 2:
						AppLog.info("web_sock","---用户进场---" + body.toString());
						UserInfo2 user = UserInfo2.fromJson(msg.optJSONObject("mSender"));
						// A null user drops the entry event; hidden is true only when the field
						// equals 1, and a missing field reads as 0.
						if (user != null) {
							int hidden = msg.optInt("hidden");
							user.setHidden(hidden == 1);
							dispatchMessage(msgType, 1, user);
						}
						break;
					case 15:
						dispatchMessage(msgType, 0, UserInfo2.fromJson(msg.optJSONObject("mSender")));
						break;
					case 33:
						AppLog.info("web_sock","---用户更新信息---" +msg.toString());
						UserInfo2 user2 = UserInfo2.fromJson(msg.optJSONObject("mSender"));
						if (user2 != null) {
							dispatchMessage(msgType, 1, user2);
						}
						break;
					case 3:
						AppLog.info("web_sock","---送礼---" + body.toString());
						GiftMessage giftMsg = new GiftMessage(msg);
						dispatchMessage(msgType, 1, giftMsg);
						break;
					case 31:
						AppLog.info("web_sock","---全网礼物动画---" + msg.toString());
						GiftMessage animationGift = new GiftMessage(msg);
						dispatchMessage(msgType, 1, animationGift);
						break;
					case 12:
						AppLog.info("web_sock","---用户广播---" + msg.toString());
						// Parsed like ordinary chat, but its type is forced to 4 before dispatch.
						LiveChatMessage userShout = LiveChatMessage.fromJson(msg);
						userShout.setType(4);
						dispatchMessage(msgType, 1, userShout);
						break;
					case 14:
						dispatchMessage(msgType, 1, new SunLightMessage(msg));
						break;
					case 23:
						dispatchMessage(msgType, 0, RankBoard.parseRankBoards(msg));
						break;
					case 17:
						dispatchMessage(msgType, 0, msg.toString());
						break;
					case 4:
						AppLog.info("yxh","---公聊、私聊---" + body.toString());
						dispatchMessage(msgType, 0, new ChatEvent(msg));
						break;
					case 1:
						dispatchMessage(msgType, 0, null);
						break;
					case 26:
						GiftMessage kinggift = new GiftMessage(msg);
						dispatchMessage(msgType, 1, kinggift);
						break;
					case 27:
						AppLog.info("web_sock","---查询免费礼物--" + msg.toString());

						FreeGiftChangeBean freeGiftChangeBean = new FreeGiftChangeBean(msg);
						dispatchMessage(msgType, 1, freeGiftChangeBean);
						break;
					case 28:
						AppLog.info("web_sock","---送背包礼物---" + body.toString());
						WSBackPkgGiftBean wSBackPkgGiftBean =  new WSBackPkgGiftBean(msg);
						dispatchMessage(msgType, 1, wSBackPkgGiftBean);
						break;
					case 21:
						// The arg carries etype (0 when absent), and the payload is the raw msg
						// object, which the listener must parse.
						dispatchMessage(msgType,msg.optInt("etype",0) , msg);
						break;
					case 25:
						// Only the level integer is forwarded, boxed as the payload; a missing
						// level gives 0.
						dispatchMessage(msgType, 0, msg.optInt("level",0));
						break;
					case 5:
					case 6:
					case 7:
						// Types 5, 6 and 7 share one parser, and the listener can tell them apart
						// only by the event code.
						dispatchMessage(msgType, 0, new KickTalkMessage(msg));
						break;
					case 8:
						dispatchMessage(msgType, 1, new GrabSeatMessage(msg));
						break;
					case 9:
						AppLog.info("web_sock","---设定守护--" + msg.toString());
						dispatchMessage(msgType, 0, new OperationMessage(msg));
						break;
					case 0:
						AppLog.info("web_sock","---初始化---" + body.toString());
						// Init emits three events in posting order; status comes first and
						// defaults to 0, ahead of the free count and user below.
						int status = msg.optInt("status",0);
						dispatchMessage(msgType, 0, status);
						UserInfo2 user3 = UserInfo2.fromJson(msg.optJSONObject("mReciever"));
						int freeAcount = msg.optInt("mAnchorFreeAcount", 0);
						// anchor's free gift count, then the receiving user
						dispatchMessage(-3, 0, freeAcount);
						dispatchMessage(-5, 0, user3);
						break;
					case 16:
						//商城
						dispatchMessage(msgType, 1, new TradeInfo(msg));
						break;
					case 41:
						AppLog.info("web_sock","---推荐主播--" + msg.toString());
						if(msg!=null){
							// getJSONArray throws if anchors is absent, which lands in the outer
							// catch; an empty array dispatches nothing.
							JSONArray jArray =  msg.getJSONArray("anchors");
							if (jArray != null && jArray.length() > 0) {

								List<AnchorBean> list = new ArrayList<AnchorBean>();
								for (int i = 0; i < jArray.length(); i++) {
									list.add(new AnchorBean(jArray.optJSONObject(i)));
								}
								dispatchMessage(msgType, 0, list);
							}
						}
						break;	
					case 42:
						AppLog.info("web_sock","---头条礼物返回---" + msg.toString());
						dispatchMessage(msgType, 0, new GiftRankInfo(msg));
						break;
					case 43:
						AppLog.info("web_sock","---pk信息返回---" + msg.toString());
						// An object that serializes to {} is skipped, so an empty pk reply
						// produces no event.
						if(msg!=null&& !TextUtils.isEmpty(msg.toString())&&!msg.toString().equals("{}")){
							dispatchMessage(msgType, 0,new PkInfo(msg));
						}
						break;
					case 40:
						AppLog.info("web_sock","---更新背包数据返回--" + msg.toString());
						dispatchMessage(msgType, 1, msg);
						break;
					case 39:
						AppLog.info("web_sock","---通知用户请求更新信息的接口---" + msg.toString());
						// The server asks the client to pull fresh data: 1 re-requests the
						// backpack, 2 the user info, and any other value, including a missing
						// mStatus read as 0, does nothing.
						int reloadType = msg.optInt("mStatus");
						switch (reloadType){
							case 1:
								updateBackpackGift();
								break;
							case 2:
								refreshUserInfo();
								break;
						}
						break;
					case 38:
						AppLog.info("web_sock","---砸蛋开关返回---" + msg.toString());
						HitEggSwitch eggSwitch = new HitEggSwitch(msg);
						dispatchMessage(msgType, 0, eggSwitch);
						break;
					case 37:
						AppLog.info("web_sock","---砸蛋结果---" + msg.toString());
						dispatchMessage(msgType, 1, new EggResultMessage(msg));
						break;
					case 47:
						AppLog.info("web_sock","---购买守护返回---" + msg.toString());
						// Same empty-object check as type 43.
						if(msg!=null&&!TextUtils.isEmpty(msg.toString())&& !msg.toString().equals("{}")){
							dispatchMessage(msgType, 1,new PurchaseMessage(msg));
						}
						break;
					case 45:
					case 46:
						AppLog.info("web_sock","---抢红包结果---" + msg.toString());
						// Types 45 and 46 share RedEnvelopeMessage and differ only in the event
						// code.
						dispatchMessage(msgType, 1,new RedEnvelopeMessage(msg));
						break;
					case 44:
						Log.i("bqt", "++++++最近发红包的主播直播间");
						AppLog.info("web_sock","---最近发红包的主播直播间---" + body.toString());
						JSONArray json1 = body.optJSONArray("msg");
						// Each element is dispatched as its own type 44 event, so an array of
						// three rooms yields three events; an absent or empty array yields none.
						if(json1!=null&&!json1.toString().equals("[]")){
							for(int i=0;i<json1.length();i++){
								dispatchMessage(msgType, 0, new RedEnvelopeMessage(json1.optJSONObject(i)));
							}
						}
						break;
					case 24:
						// A batch of past messages; only items whose own msgType is 3 are used.
						// Each becomes a GiftMessage marked as history and is dispatched under
						// code 3 with arg 0, while live gifts use arg 1. For items of types 3, 11
						// and 3, the listener gets two gift events.
						JSONArray jsonArray = body.optJSONArray("msg");
						int totalCount = jsonArray != null ? jsonArray.length() : 0;
						for (int i = 0; i < totalCount; i++) {
							JSONObject itemJson = jsonArray.optJSONObject(i);
							if (itemJson != null && !itemJson.equals("{}")) {
								int mMsgType = itemJson.optInt("msgType", 1);
								if(mMsgType==3){
									GiftMessage giftMessage = new GiftMessage(itemJson.optJSONObject("msg"));
									giftMessage.setHistory(true);
									dispatchMessage(mMsgType, 0, giftMessage);
								}
							}
						}
						break;
					case 48:
						AppLog.info("web_sock","---骑士列表返回---" + msg.toString());
						JSONArray jsonArray1 = msg.optJSONArray("knightList");
						// Unlike type 41, this case always dispatches and sends an empty list when
						// knightList is missing or empty.
						List<UserInfo> knightList = new ArrayList<UserInfo>() ;
						if (jsonArray1 != null && jsonArray1.length() > 0) {
							for (int i = 0; i < jsonArray1.length(); i++) {
								knightList.add(new UserInfo(jsonArray1.optJSONObject(i)));
							}
						}
						dispatchMessage(msgType, 0, knightList);
						break;
					case 32:
						AppLog.info("web_sock","---帮会冠名---" + msg.toString());
						FamilyWeekRank familyWeekRank = FamilyWeekRank.fromJson(msg);
						dispatchMessage(msgType, 0,familyWeekRank);
						break;
					case 34:
						AppLog.info("web_sock","---帮会集结令---" + msg.toString());
						FamilyBadgeMessage familyBadgeMessage = new FamilyBadgeMessage(msg);
						dispatchMessage(msgType, 1,familyBadgeMessage);
						break;
					case 35:
						CollectionAnimaBean collectionAnimaBean = new CollectionAnimaBean(msg);
						AppLog.info("web_sock","---帮会成功---" + msg.toString());
						dispatchMessage(msgType, 0,collectionAnimaBean);
						break;
					case 50:
						CdnInfo cdnInfo = new CdnInfo(msg);
						dispatchMessage(msgType, 0,cdnInfo);
						break;
					case 54:
						// Reads anchor from body rather than msg, and skips the event when the
						// anchor is empty.
						JSONObject anchor = body.optJSONObject("anchor");
						if (!LiveUtil.isEmptyJsonObject(anchor)) {
							dispatchMessage(msgType, 0,new LiveStatus(anchor));
						}
						break;
					case 53:
						dispatchMessage(msgType, 0,msg);
						break;
					case 19:
						// Parsed from the full body like type 10, and logged with the class name
						// as tag.
						AppLog.info(TAG, "收到msgType:" + msgType + "  json:" + body.toString());
						dispatchMessage(msgType, 0,new SysBroadcastMessage(body));
						break;
					default:
						break;
				}
			}catch (Exception e){
				AppLog.error("pomeloTag","onMessageListener()-->"+e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDisconnected() {
		// Code -1 reports the loss, and guarded requests stop until a later connect or message
		// sets the flag again.
		connected = false;
		dispatchMessage(-1, 0, null);
	}

	@Override
	public void onSending(String log) {
		dispatchMessage(-6, 0, log);
	}

	@Override
	public void onSent(String log) {
		dispatchMessage(-7, 0, log);
	}

	@Override
	public void onDisabled() {
		// Posts -20 with no payload and leaves connected unchanged.
		dispatchMessage(-20, 0, null);
	}

	/**
	 * Call last: afterwards sendRequest tasks skip the null client and dispatchMessage drops
	 * events because handler is null; queued handler messages are removed, so the listener gets
	 * nothing that was posted before release.
	 */
	public void release() {
		if (client != null) {
			client.disconnect2();
			client = null;
		}

		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler = null;
		}

	}

	public  void sendRequest(String route,final JSONObject msg){
		// The request runs on AndroidUtils.cachedThreadPool, off the calling thread; client is
		// read when the task runs, so a request queued just before release is skipped.
		AndroidUtils.cachedThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				if(client!=null){
					AppLog.info("pomeloTag","send to server-->"+msg+"---------route----"+route);
					client.request(route,msg);
				}
			}
		});
	}
	/*砸蛋*/
	public  void  setGuardEggs(int eggType){
		// egg_type goes out as an integer, and the session id is read from the stored user at call
		// time.
		if(connected){
			JSONObject object = new JSONObject();
			try {
				object.put("egg_type",eggType);
				object.put("session_id", (Object) AppPreferences.getInstance().getUser().getuSessionId());
				sendRequest("chat.chatHandler.smashingEggs",object);
			}catch (JSONException e){
				e.printStackTrace();
			}
		}
	}
		/** 发送首条*/
	public  void  sendHeadlinesTop(int status){
		if(connected){
			JSONObject object = new JSONObject();
			try {
				object.put("status",status);
				sendRequest("chat.chatHandler.headlinesTop",object);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	/**Pk*/
	public  void requestAnchorPk(){
		if(connected ){
			sendRequest("chat.chatHandler.anchorPk",new JSONObject()) ;
		}
	}

	public  void  buyGuard(int month){
		if(connected){
			JSONObject object = new JSONObject();
			try {
				// month goes out as a string, so 3 becomes "3"; the session id is read from the
				// stored user, as in grabRedPacket.
				object.put("session_id", (Object) AppPreferences.getInstance().getUser().getuSessionId());
				object.put("month", (Object) (""+month));
				sendRequest("chat.chatHandler.buyGuard",object);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	public  void  requestAnchorCdn(){
		if(connected){
			sendRequest("chat.chatHandler.getAnchorCdn",new JSONObject());

		}
	}
	/**
	 * @desc:
	 * 获取用户道具信息
	 */
	public void requestUserToolValue() {
		if (connected) {
			sendRequest("chat.chatHandler.getUsertoolValue", new JSONObject());
		}
	}

	/*进入房间后登记*/
	public void joinRoom() {
		// Nothing is registered while disconnected, so this only has effect after onConnected or
		// the first incoming message.
		if (connected) {
			sendRequest("chat.chatHandler.joinRoom", new JSONObject());
		}
	}

	/*隐身状态*/
	public void sendHideStatus() {
		if (connected) {
			JSONObject object = new JSONObject();
			try {
				// Sends the stored user's current hide status, so the preference must be updated
				// before this is called.
				object.put("hide_status", AppPreferences.getInstance().getUser().getHideStatus());
				sendRequest("chat.chatHandler.hideStatus", object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*开启消息套餐*/
	public void startMessagePackage() {
		// Like updateBackpackGift, this also requires a logged-in user.
		if (connected && AppPreferences.getInstance().isLogin()) {
			sendRequest("chat.chatHandler.messagePackage", new JSONObject());
		}
	}

	/*砸蛋开关*/
	public void requestHitEggInfo() {
		if (connected) {
			sendRequest("chat.chatHandler.smashingEggsSwitch", new JSONObject());
		}
	}

	/**
	 * Switching tabs refreshes the online list, which the audience tab and its count show.
	 */
	public void onTabSwitched() {
		requestOnlineList();
	}
}
