/*
 * Reads SIM and line details from the system TelephonyManager, which getManager fetches fresh on
 * every call, and turns the SIM's operator code into a small integer. getOperatorType builds on
 * getImsiPrefix, so both read the same value.
 */
package com.cj.lib.app.device;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 手机卡信息: IMSI, ICCID, number and the operator of the SIM card.
 */
public class PhoneInfo {

    private static TelephonyManager getManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getImsi(Context context) {
        return getManager(context).getSubscriberId();
    }

    public static String getIccid(Context context) {
        return getManager(context).getSimSerialNumber();
    }

    public static String getPhoneNumber(Context context) {
        return getManager(context).getLine1Number();
    }

    /**
     * MCC + MNC of the SIM, the first 5 digits of the IMSI, e.g. "46000".
     */
    public static String getImsiPrefix(Context context) {
        return getManager(context).getSimOperator();
    }

    /**
     * 运营商: 1 china mobile, 2 telecom, 3 unicom, 0 unknown / no SIM.
     */
    public static int getOperatorType(Context context) {
        // getSimOperator can return null or an empty string. A null returns 0 here, and an empty
        // string or any code outside the three lists falls through to the final 0. For example
        // "46002" gives 1 and "46011" gives 2.
        String operator = getImsiPrefix(context);
        if (operator == null) {
            return 0;
        }
        if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46008")) {
            return 1;
        }
        if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
            return 2;
        }
        if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
            return 3;
        }
        return 0;
    }
}
