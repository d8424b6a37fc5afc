/*
 * Watches phone call broadcasts for a LiveGGActivity. register adds a receiver for the PHONE_STATE
 * and NEW_OUTGOING_CALL actions. Any broadcast other than an outgoing call attaches a
 * PhoneStateListener, which turns the telephony call states into the codes 0, 1 and 2 and passes
 * them to handleCallState. unregister detaches the listener before removing the receiver and
 * ignores any exception.
 */
package com.cydero.m95xiu.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.cydero.m95xiu.LiveGGActivity;

public class GgCallMonitor {

    /**
     * Used to register the receiver and to reach the telephony service during unregister, so it
     * must be non-null by the time register is called.
     */
    private LiveGGActivity activity;

    private BroadcastReceiver callReceiver;

    /**
     * Created on the first qualifying broadcast. unregister uses a non-null value to know a
     * listener was attached.
     */
    private PhoneStateListener phoneStateListener;

    public GgCallMonitor(LiveGGActivity activity) {
        this.activity = activity;
        initCallReceiver();
    }

    /**
     * 监听来电状态的广播，非去电时注册电话状态监听
     */
    private void initCallReceiver(){
        // Built once in the constructor, so register always finds it non-null.
        callReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Outgoing call broadcasts attach nothing; only other call broadcasts start
                // listening.
                if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // Each broadcast reuses one listener instance, and unregister() detaches it.
                    if (phoneStateListener == null) {
                        phoneStateListener = getPhoneStateListener();
                    }
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        };
    }

    /**
     * Each call makes a new listener; the null check in the receiver keeps it to one.
     */
    private PhoneStateListener getPhoneStateListener(){
        return new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                // Codes passed on: idle is 0, ringing is 1, off-hook is 2. Other states are
                // ignored.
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

    private void handleCallState(int state){
        if (activity != null) {
            switch (state) {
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
     * The listener is detached before the receiver is removed. Any exception, such as
     * unregistering a receiver that was never registered, is silently dropped.
     */
    public void unregister(){
        try {
            if (phoneStateListener != null) {
                TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            if (callReceiver != null){
                activity.unregisterReceiver(callReceiver);
            }
        } catch (Exception e){

        }
    }
}
