/*
 * Polls the server for anchors who have gone live and posts a notification about them.
 * onStartCommand uses the stored last-refresh time to decide whether to start a Handler loop that
 * runs every ten minutes. Each run reloads settings from shared preferences and checks the
 * reminder switch, push permission, quiet hours and elapsed interval before fetching. The server's
 * switch value, kept in serverSwitch, chooses between the hourly and twelve-hour intervals. The
 * loop stops when onDestroy clears the Handler.
 */
package com.cydero.m95xiu.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cj.xinhai.show.pay.helper.ImageLoader.ImageLoadListener;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.MyAttendActivity;
import com.cydero.m95xiu.PhiveRoomActivity;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BootBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;
import com.cydero.m95xiu.util.AppPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BootService extends Service {

	/**
	 * Reused across loads; loadBootBean overwrites its fields from preferences each time.
	 */
	private BootBean bootBean;
	/**
	 * Starts at 0 (hourly mode) until a server response sets it; any non-zero value selects the
	 * twelve-hour intervals.
	 */
	private int serverSwitch;
	private Handler handler = null;
	/**
	 * Opened with MODE_MULTI_PROCESS, so values written by the app's other processes are reread on
	 * each load.
	 */
	private String prefsName = "com.cydero.android.gamemarket.mmshow_preferences";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public void onDestroy() {
		// Removing all callbacks and nulling handler stops the reminder loop, because its runnable
		// reposts itself only while handler is non-null.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		super.onDestroy();
	}

	/**
	 * 启动轮询，但避免不必要的轮询
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		BootBean tb = loadBootBean();

		// Each threshold is shouldRemind's interval plus one ten-minute polling period (70 vs 60
		// minutes, 12h10m vs 12h). For example, in mode 0 with a last refresh 65 minutes ago, no
		// loop is started.
		if (serverSwitch == 0) {
			if (System.currentTimeMillis() - tb.getLastRefreshTime() > 4200000L) {// 70 分钟
				scheduleRemind();
			}
		} else {
			if (System.currentTimeMillis() - tb.getLastRefreshTime() > 43800000L) {// 12 小时 10 分钟
				scheduleRemind();
			}
		}
		// START_STICKY asks the system to recreate the service if its process is killed, which
		// calls onStartCommand again to re-evaluate.
		return Service.START_STICKY;
	}

	private BootBean loadBootBean() {
		SharedPreferences preferences = getApplication().getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		if (bootBean == null) {
			bootBean = new BootBean();
		}
		// Defaults when a key is absent: not logged in, no followed ids, uid 0, reminders on, last
		// refresh 0 (so any interval check passes), push allowed, quiet window 00:00 to 12:00.
		bootBean.setLogin(preferences.getBoolean("isLogin", false));
		bootBean.setAttnOthersIds(preferences.getString("uAttnOthersIds", ""));
		bootBean.setUid(preferences.getInt("uId", 0));
		bootBean.setRemindSwitch(preferences.getInt("set_anchor_living_switch", 1));
		bootBean.setLastRefreshTime(preferences.getLong("previous_time", 0));
		bootBean.setCanPush(preferences.getBoolean("isPush", true));
		bootBean.setStartHours(preferences.getInt("start_hours", 0));
		bootBean.setStartMinute(preferences.getInt("start_minute", 0));
		bootBean.setEndHours(preferences.getInt("end_hours", 12));
		bootBean.setEndMinute(preferences.getInt("end_minute", 0));
		return bootBean;
	}

	/**
	 * 检查当前是否在免打扰时间之外
	 */
	private boolean isOutsideWindow(int start_hours, int start_mmute, int end_hours, int end_mmute) {
		boolean isOutside = true;
		Calendar calendar = Calendar.getInstance();
		// Times are compared as minutes since midnight in local time. Both ends of the quiet
		// window count as inside it.
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		if (start_hours * 60 + start_mmute == end_hours * 60 + end_mmute) {// 全天检测提醒
			return true;
		} else if (start_hours * 60 + start_mmute < end_hours * 60 + end_mmute) {// 临近一天之内
			// Same-day window, e.g. 00:00 to 12:00 (0 to 720): at 09:30 (570) the time is inside,
			// so the result is false; at 13:00 (780) it is true.
			if (hours * 60 + minute >= start_hours * 60 + start_mmute && hours * 60 + minute <= end_hours * 60 + end_mmute) {
				isOutside = false;
			} else {
				isOutside = true;
			}
		} else if (start_hours * 60 + start_mmute > end_hours * 60 + end_mmute) {// 跨天
			// Window crossing midnight, e.g. 22:00 to 08:00 (1320 to 480): at 12:00 (720) the time
			// is after the end and before the start, so reminders are allowed; at 23:00 (1380)
			// they are not.
			if (hours * 60 + minute > end_hours * 60 + end_mmute && hours * 60 + minute < start_hours * 60 + start_mmute) {
				isOutside = true;
			} else {
				isOutside = false;
			}
		}
		return isOutside;
	}

	private void saveRefreshTime(long previous_time) {
		SharedPreferences sp = getApplication().getSharedPreferences(prefsName, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor spe = sp.edit();
		spe.putLong("previous_time", previous_time);
		spe.commit();
	}

	/**
	 * Posts a self-repeating runnable that runs at once and then every ten minutes while handler
	 * is non-null. On each run, shouldRemind decides whether a fetch happens.
	 */
	public void scheduleRemind() {
		if (handler == null) {
			handler = new Handler();
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				if (shouldRemind()) {
					fetchAnchors();
				}
				if (handler != null) {
					handler.postDelayed(this, 10 * 60 * 1000);// 10mins
				}
			}
		});
	}

	/**
	 * Reloads settings on every call, so changes made elsewhere apply on the next tick. The
	 * refresh time is saved before returning true, so the next interval starts from this check
	 * whether or not the fetch succeeds.
	 */
	public synchronized boolean shouldRemind() {
		boolean shouldRemind = false;
		bootBean = loadBootBean();
		boolean isOutside = isOutsideWindow(bootBean.getStartHours(), bootBean.getStartMinute(), bootBean.getEndHours(), bootBean.getEndMinute());
		if (bootBean.getRemindSwitch() == 1 && isOutside && bootBean.isCanPush()) {

			if (serverSwitch == 0) {
				// For example, with a last refresh at 10:00, a tick at 10:50 returns false and one
				// after 11:00 passes the 3,600,000 ms check.
				if (System.currentTimeMillis() - bootBean.getLastRefreshTime() > 3600000L) {// 1 小时
					saveRefreshTime(System.currentTimeMillis());
					shouldRemind = true;
				}
			} else {
				if (System.currentTimeMillis() - bootBean.getLastRefreshTime() > 43200000L) {// 12 小时
					saveRefreshTime(System.currentTimeMillis());
					shouldRemind = true;
				}
			}
		}
		return shouldRemind;
	}

	/**
	 * Sends uid only when logged in. The response's switch value updates serverSwitch, which
	 * changes the intervals used by later ticks and later starts.
	 */
	public void fetchAnchors() {
		RequestParams params = new RequestParams();
		if (bootBean.isLogin()) {
			params.putString("uid", bootBean.getUid() + "");
		}
		ApiRequest.getJson("/user/anchor_remind.php", params, new HttpListener() {

			@Override
			public void onHttpListener(boolean isOk, Object obj) {
				handleResponse(isOk, (JSONObject) obj);
			}

			public void handleResponse(boolean isOk, JSONObject response) {
				if (isOk) {
					AppLog.info("boot", "推送通知---->" + response);
					int re = response.optInt("result", 0);
					// switch is read before the result check, so a non-1 result still updates the
					// mode; if the field is absent, the mode resets to 0.
					serverSwitch = response.optInt("switch", 0);
					if (re == 1) {
						JSONArray userInfo = response.optJSONArray("user_info");
						if (userInfo != null && userInfo.length() > 0) {
							List<AnchorBean> anchorBeans = new ArrayList<AnchorBean>();
							try {
								// Each user_info element becomes an AnchorBean. A JSONException
								// partway through drops the whole batch, so no notification is
								// shown.
								for (int i = 0; i < userInfo.length(); i++) {
									JSONObject anchor = (JSONObject) userInfo.get(i);
									AnchorBean bean = new AnchorBean(anchor);
									anchorBeans.add(bean);
								}
								showNotification(anchorBeans);
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Posts one notification under the fixed id 1025, so each new post replaces the previous one.
	 * A single anchor gets its avatar loaded asynchronously and the notification opens that
	 * anchor's room. Several anchors get a summary title and open the follow list.
	 */
	protected void showNotification(final List<AnchorBean> notifyBeans) {
		if (notifyBeans == null || notifyBeans.size() < 1) {
			return;
		}
		final NotificationManager notificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);

		final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setAutoCancel(true);
		String content = getResources().getString(R.string.app_name);
		builder.setContentText(content);
		builder.setSmallIcon(R.drawable.ic_app);

		if (notifyBeans.size() == 1) {
			// The notification is posted inside the load callback, so nothing appears until the
			// image load reports back. A null bitmap falls back to the app icon.
			ImageLoader.loadImageWithListener(getApplicationContext(), notifyBeans.get(0).anr_imageUrl, new ImageLoadListener() {

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
					if (bitmap != null) {
						builder.setLargeIcon(bitmap);
					} else {
						Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_app);
						builder.setLargeIcon(b);
					}
					// The title wording depends on whether the stored followed-anchor id list is
					// non-empty.
					if (bootBean.getAttnOthersIds() != null && !bootBean.getAttnOthersIds().equals("")) {
						builder.setContentTitle(notifyBeans.get(0).anr_nick_name + "开播了");
					} else {
						builder.setContentTitle(notifyBeans.get(0).anr_nick_name + ":我开播了," + "快来吧~");
					}
					PendingIntent contentIntent = liveRoomIntent(notifyBeans.get(0));
					Notification notification = builder.build();
					notification.when = System.currentTimeMillis();
					// -- 必须得设置
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// -- 震动
					notification.defaults |= Notification.DEFAULT_VIBRATE;
					// -- 指示灯
					notification.defaults |= Notification.DEFAULT_LIGHTS;
					notification.contentIntent = contentIntent;
					notificationManager.notify(1025, notification);
				}
			});
		} else {
			builder.setContentTitle(notifyBeans.get(0).anr_nick_name + " 等" + notifyBeans.size() + "个主播开播了");
			builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app));
			PendingIntent contentIntent = followListIntent(notifyBeans.get(0));
			Notification notification = builder.build();
			notification.when = System.currentTimeMillis();
			// -- 必须得设置
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// -- 震动
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			// -- 指示灯
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.contentIntent = contentIntent;
			notificationManager.notify(1025, notification);
		}

	}

	// 直播间默认
	private PendingIntent liveRoomIntent(AnchorBean anchorBean) {
		Bundle bundle = new Bundle();
		bundle.putString("anchor_msg", anchorBean.json_Obj);
		bundle.putSerializable("anchor_info", anchorBean);
		bundle.putBoolean("open_from_notification", true);
		// live_mode 1 opens LiveRoomActivity and any other value opens PhiveRoomActivity. NEW_TASK
		// is required to start an activity from a Service context.
		Intent intent = new Intent(this, anchorBean.live_mode == 1 ? LiveRoomActivity.class : PhiveRoomActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		// Using anchorId as the request code gives each anchor its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces the extras when the same anchor is notified again.
		PendingIntent contentIntent = PendingIntent.getActivity(BootService.this, anchorBean.anchorId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}

	// 关注列表
	private PendingIntent followListIntent(AnchorBean anchorBean) {
		Bundle bundle = new Bundle();
		bundle.putString("pagename", "我的关注");
		bundle.putString("uid", String.valueOf(AppPreferences.getInstance().getUser().getuId()));
		bundle.putString("type", "follow_list");
		Intent intent = new Intent(this, MyAttendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(BootService.this, anchorBean.anchorId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}

}
