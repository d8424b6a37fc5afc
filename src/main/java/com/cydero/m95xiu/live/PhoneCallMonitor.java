/*
 * Pauses and resumes room video around phone calls. Any broadcast to the registered receiver
 * attaches one cached PhoneStateListener to the TelephonyManager fetched at construction. The
 * listener maps idle, ringing and off-hook to the codes 0, 1 and 2. handleCallState then restarts
 * playback on 0 and stops it on 1 or 2, for either a LiveRoomActivity or a PhiveRoomActivity.
 * unregister detaches the listener, removes the receiver and clears the activity, so the monitor
 * cannot be registered again afterwards.
 */
package com.cydero.m95xiu.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cydero.m95xiu.LiveRoomActivity;
import com.cydero.m95xiu.PhiveRoomActivity;

/**
 * 来电监听
 */
public class PhoneCallMonitor {

    private Activity activity;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    private BroadcastReceiver callReceiver;

    public PhoneCallMonitor(Activity activity) {
        this.activity = activity;
        // Fetched once here, so the constructor needs a non-null activity.
        this.telephonyManager = (TelephonyManager) this.activity.getSystemService(Context.TELEPHONY_SERVICE);
        initCallReceiver();
    }

    /**
     * 监听来电状态的广播，收到后注册电话状态监听
     */
    private void initCallReceiver(){
        // Unlike GgCallMonitor, outgoing call broadcasts also attach the listener.
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first broadcast attaches the listener. getPhoneStateListener stores it
                // in the field, so later broadcasts do nothing.
                if(phoneStateListener == null){
                    telephonyManager.listen(getPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        };
    }

    private PhoneStateListener getPhoneStateListener(){
        // Created lazily and cached, so listen and the LISTEN_NONE call in unregister use the same
        // instance.
        if(phoneStateListener == null) {
            phoneStateListener = new PhoneStateListener(){
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    super.onCallStateChanged(state, incomingNumber);
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE:// 无任何状态时
                            handleCallState(0);
                            break;
                        case TelephonyManager.CALL_STATE_RINGING:
                            handleCallState(1);
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK:// 接起电话时
                            handleCallState(2);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        return phoneStateListener;
    }

    /**
     * Hosts other than the two room activities are ignored. Each branch skips a null video
     * component.
     */
    private void handleCallState(int state){
        if (activity != null) {
            switch (state) {
                // Idle (0) means no call, so playback starts again.
                case 0:
                    if (activity != null) {
                        if (activity instanceof LiveRoomActivity) {
                            LiveRoomActivity liveRoom = (LiveRoomActivity) activity;
                            if (liveRoom.getLiveVideo() != null) {
                                liveRoom.getLiveVideo().startPlay();
                            }
                        } else if (activity instanceof PhiveRoomActivity){
                            PhiveRoomActivity phiveRoom = (PhiveRoomActivity) activity;
                            if (phiveRoom.getVideoPanel() != null) {
                                phiveRoom.getVideoPanel().playVideo();
                            }
                        }
                    }
                    break;
                // Ringing (1) and off-hook (2) both stop playback with the same argument.
                case 1:
                    if (activity != null) {
                        if (activity instanceof LiveRoomActivity) {
                            LiveRoomActivity liveRoom = (LiveRoomActivity) activity;
                            if (liveRoom.getLiveVideo() != null) {
                                liveRoom.getLiveVideo().stopPlay(false);
                            }
                        } else if (activity instanceof PhiveRoomActivity){
                            PhiveRoomActivity phiveRoom = (PhiveRoomActivity) activity;
                            if (phiveRoom.getVideoPanel() != null) {
                                phiveRoom.getVideoPanel().stopPlay(false);
                            }
                        }
                    }
                    break;
                case 2:
                    if (activity != null) {
                        if (activity instanceof LiveRoomActivity) {
                            LiveRoomActivity liveRoom = (LiveRoomActivity) activity;
                            if (liveRoom.getLiveVideo() != null) {
                                liveRoom.getLiveVideo().stopPlay(false);
                            }
                        } else if (activity instanceof PhiveRoomActivity){
                            PhiveRoomActivity phiveRoom = (PhiveRoomActivity) activity;
                            if (phiveRoom.getVideoPanel() != null) {
                                phiveRoom.getVideoPanel().stopPlay(false);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void register(){
        if (callReceiver != null){
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.PHONE_STATE");
            intentFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            activity.registerReceiver(callReceiver, intentFilter);
        }
    }

    /**
     * The receiver is always set by the constructor, so this block runs on every call until an
     * exception occurs.
     */
    public void unregister(){
        try {
            if (callReceiver != null){
                if (phoneStateListener != null){
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                // If this throws, the next two lines are skipped and the exception is swallowed,
                // so activity and listener stay set.
                activity.unregisterReceiver(callReceiver);
                // Clearing the activity makes register unusable afterwards, and a late listener
                // callback falls through the null check in handleCallState.
                activity = null;
                phoneStateListener = null;
            }
        } catch (Exception e){

        }
    }
}
