/*
 * Polls every 5 seconds on a Handler for a change in the day of the month and, when it sees one,
 * resets the request state and asks the activity's socket client for free-gift time.
 * requestFreeGift sends a request only while the state field is 0. release stops the polling loop.
 */
package com.cydero.m95xiu.live;

import android.os.Handler;

import com.cydero.m95xiu.LiveGGActivity;
import com.cydero.m95xiu.bean.FreeGiftChangeBean;
import com.cydero.m95xiu.util.AppConfig;
import com.cydero.m95xiu.util.AppLog;

import java.util.Calendar;

public class FreeGiftManager {
	
	private boolean canRequestApple = true;//是否可以申请免费礼物
	/**
	 * Static, so all instances share it; the static block sets it once at class load and isNewDay
	 * moves it forward.
	 */
	private static int APP_ENTER_DATE;//记录的日期（天）
	private int canRequestFreeGift = 0;// 免费礼物状态（0 可申请 / 1 今天已积累满 / 2 苹果总数已超）
	private LiveGGActivity activity;
	private long mUpdateTime = AppConfig.timeoutMillis/5;
	private Handler mHandler;
	
	static{
		Calendar calendar = Calendar.getInstance();
		APP_ENTER_DATE = calendar.get(Calendar.DATE);
	}
	
	public FreeGiftManager(LiveGGActivity activity) {
		this.activity = activity;
		// A no-argument Handler binds to the Looper of the constructing thread, so the polling
		// Runnable runs on that thread.
		mHandler = new Handler(){};
		
		// 每5秒检查一次是否已跨天
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (isNewDay()) {
					canRequestFreeGift = 0;
					// canRequestApple starts true and is set false by the first request that goes
					// out, so the first request passes 0 and later ones pass 1.
					requestFreeGift(canRequestApple?0:1);
				}

				// release nulls mHandler, so a run already in progress does not reschedule itself.
				if (mHandler != null) {
					mHandler.postDelayed(this, 5000L);
				} 
			}
		}, 5000L);
	}
	
	private boolean isNewDay() {
		boolean isNewDay = false;
		Calendar calendar = Calendar.getInstance();
		int date = calendar.get(Calendar.DATE);
		
		AppLog.info("rrrr", "免费礼物日期 APP_ENTER_DATE: " + APP_ENTER_DATE+ "-- date: " + date);

		if (APP_ENTER_DATE == date) {
			isNewDay = false;
		} else {
			// Storing the new day here means only the first check after the change returns true.
			APP_ENTER_DATE = date;
			isNewDay = true;
		}
		return isNewDay;
	}
	
	public void requestFreeGift(int count){
		switch (canRequestFreeGift) {
		// 可以申请免费礼物
		case 0:
			if (activity.getSocketClient() != null) {
				AppLog.info("fly_apple", "免费礼物请求---");
				canRequestApple = false;
				activity.getSocketClient().requestFreeGiftTime(count);
			}
			break;
		case 1:// 今天已积累满，不再申请
			AppLog.info("rrrr", "-----今天已积累10个，不再积累");
			break;
		case 2:// 用户苹果总数已超上限，不再申请
			AppLog.info("rrrr", "=====用户苹果总数多于10个，不再累积");
			return;
		}
	}
	
	public void onFreeGiftChanged(FreeGiftChangeBean freeGiftBean){
	}
	
	public void release(){
		if(mHandler != null){ 
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}
	
}
