/*
 * Defines the integer event codes reported to callers and a Handler that forwards each posted
 * Message's what value to an EventListener. getEventHandler binds the handler to the calling
 * thread's Looper when it has one, otherwise to the main Looper, so onVideoEvent runs on that
 * looper's thread.
 */
package com.brimetra.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class VideoEvent {
	
	public final static int ERR_OK      		 = 0;
	public final static int NETWORK_PREPARING 	 = 1;
	public final static int NETWORK_PREPARED  	 = 2;
	public final static int NETWORK_ERROR     	 = 3;
	public final static int STREAM_PAUSED	  	 = 4;
	public final static int STREAM_BUFFERING    = 5;
	public final static int STREAM_CONTINUE    	= 6;
	public final static int ERR_NET_WORK        = 4;
	public final static int ERR_RECONN_OK       = 7;
	public final static int STREAM_ENDED        = 9;
	
	public final static int MUSIC_PLAY_COMPLETE = 10;
	public final static int MUSIC_PLAY_START    = 11;
	
	public final static int RTMP_STREAM_KEEP_ALIVE = 0x1000;
	 
	public final static int NETWORK_UNREACH = 100;
	public final static int LOW_BANDWIDTH = 101;
	public final static int BAD_BANDWIDTH = 102;
	public final static int INC_BITRATE       = 105;
	public final static int DEC_BITRATE       = 106;
	public final static int STREAM_NO_DATA	= 110;
	public final static int NETWORK_CHECK_POINT = 103;
	public final static int RESET_SENDER = 104;
	
	public final static int NETWORK_LONG_TIME_DISABLE = 200;
	
	/**
	 * Reason codes for stopping a publish: background timeout (210) and upload timeout (220).
	 */
	public final static int STOP_PUBLISH_BACKGROUND_TIMEOUT = 210;	// 停止推流 原因: 后台超时
	public final static int STOP_PUBLISH_UPLOAD_TIMEOUT = 220;	// 停止推流 原因: 上传超时
	
	public final static int ENCODER_CREATEED = 600;	//编码器创建
	
	public final static int RECONNECT_VIDEO = 121;
	public final static int RECONNECT_ALL = 122;
	public final static int MATCH_AUDIO_TS_OK = 123;
	public final static int MATCH_AUDIO_TS_FAIL = 124;
	
	public static final int UI_SURFACE_CREATE  = 500;
	public static final int UI_SURFACE_CHANGED = 501;
	public static final int UI_SURFACE_DESTROY = 502;
	public static final int UI_SURFACE_ON_PAUSE = 503;

	/**
	 * Only msg.what is passed on; the message's arg1, arg2 and obj are ignored.
	 */
	static class EventHandler extends Handler{
		private EventListener mEventListener;

		protected EventHandler(Looper looper, EventListener listener) {
			super(looper);
			mEventListener = listener;
		}
		
		@SuppressWarnings("unused")
		public static EventHandler getEventHandler(EventListener listener)
		{
			EventHandler event;
			// myLooper returns null on a thread that never called Looper.prepare, and the main
			// looper is used in that case.
			Looper looper = Looper.myLooper();
			if (looper != null) {
				event = new EventHandler(looper, listener);
			} else if ( (looper = Looper.getMainLooper() ) != null) {
				event = new EventHandler(looper, listener);
			} else {
				event = null;
			}
			
			return event;
		}
		
	    @Override
	    public void handleMessage(Message msg) {
	    	// With a null listener, messages are consumed without effect.
	    	if (mEventListener != null) {
	    		mEventListener.onVideoEvent(msg.what);
	    	}
	    }
	}	
		
	/**
	 * Implementations receive one of the codes above as msg.
	 */
	public interface EventListener {
		void onVideoEvent(int msg);
	}
}
