/*
 * Builds an SMS text from the charge id, transaction id, channel id, version, verification code
 * and the device's subscriber id by passing them to a native method in the ndktools library. All
 * the work happens in the constructor. It loads the library, checks the arguments, stores the
 * context, then reads and pads the subscriber id before making the native call. Callers read the
 * result afterwards through getSmsString.
 */
package com.bralenix.iap;

import android.content.Context;
import android.telephony.TelephonyManager;

public class LocalSmsSend {
	private String mPhoneNum = "11803080";
	
	private final int APPCHARGEID_LENGTH = 32;
	private final int TRANSACTIONID_LENGTH = 32;
	private final int CHANNELID_LENGTH = 4;
	private final int VER_LENGTH = 2;
	private final int VCODE_LENGTH = 8;
	private final int IMSI_LENGTH = 15;
	
	private byte data[];
	private byte[] mAppChargeId = null;
	private byte[] mTransactionId = null;
	private byte[] mChannelId = null;
	private byte[] mVer = null;
	private byte[] mVCode = null;
	private byte[] mImsi = null;
	
	/**
	 * The SMS intent action.
	 */
	private String SENT_SMS_ACTION = null;
	/**
	 * The SMS intent action.
	 */
	private String DELIVERED_SMS_ACTION = null;
	/**
	 * The SDK version
	 */
	private String SDK_VER = "2";
	
	private String smsString = null;
	
	private Context mContext;

	public LocalSmsSend (Context context, String VCODE, String APPCHARGEID, String TRANSACTIONID, String CHANNELID, String VER) { 
		try{
			// The library has to be loaded before the native getSmsString call at the end of the
			// constructor.
			System.loadLibrary("ndktools");
		}catch(Exception ex){
			throw new IllegalArgumentException("load ndktools.so error");
		}
		// The context has to be stored first, because getIms reads mContext.
		if(context==null){
			throw new IllegalArgumentException("context is null");
		}else{
			this.mContext = context;
		}
		// Only these three ids are checked for null; VER and VCODE are passed to the native call
		// as given.
		if(APPCHARGEID==null){
			throw new IllegalArgumentException("appChargeId is null");
		}
		if(TRANSACTIONID==null){
			throw new IllegalArgumentException("transactionId is null");
		}
		
		if(CHANNELID==null){
			throw new IllegalArgumentException("channelId is null");
		}
		smsString = getSmsString(APPCHARGEID, TRANSACTIONID, CHANNELID, VER, VCODE, this.getIms());
	}

	public byte[] getData() {
		return data;
	}
	public String getSmsString() {
		return smsString;
	}
	private native byte[] getSmsData( String APPCHARGEID, String TRANSACTIONID, String CHANNELID, String VER, String VCODE,String imsi);
	private native String getSmsString( String APPCHARGEID, String TRANSACTIONID, String CHANNELID, String VER, String VCODE,String imsi);
    /**
     * get ims code 
     * @return 
     */
    private String getIms(){
    	TelephonyManager mTelephonyMgr;  
        String ims = "";
        try{
        	mTelephonyMgr = (TelephonyManager) mContext  
                	.getSystemService(Context.TELEPHONY_SERVICE);  
        	// getSubscriberId can give null, which formatDeviceString turns into fifteen zeros.
        	ims = mTelephonyMgr.getSubscriberId();
        	ims = this.formatDeviceString(ims);
        }catch(Exception ex){
        	// Any failure, such as a missing permission or a null manager, is rethrown without its
        	// cause, so construction fails.
        	throw new IllegalArgumentException("get imsi err");
        }
        return ims;
    } 
    
    /**
     * Left-pads the device string with zeros to the IMSI length.
     * @param deviceString 
     * @return 
     */
    
    private String formatDeviceString(String deviceString) {
		if (deviceString == null) {
			deviceString = "";
		}

		// Pads on the left up to IMSI_LENGTH (15). For example, a 14-character id gains one '0';
		// ids of 15 or more characters come back unchanged.
		while (deviceString.length() < IMSI_LENGTH) {
			deviceString = '0' + deviceString;
		}

		return deviceString;
	}
}
