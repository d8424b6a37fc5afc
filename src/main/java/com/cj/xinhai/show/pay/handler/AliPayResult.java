/*
 * Extracts the numeric status from a raw pay result string kept in a shared static field.
 */
package com.cj.xinhai.show.pay.handler;

/**
 * 支付宝支付结果解析: the result string has the form
 * resultStatus={9000};memo={...};result={...}.
 */
public class AliPayResult {
    public static String rawResult = "";

    /**
     * 9000 success, 6001 cancelled by the user; -1 when the status cannot be read.
     */
    public static int getResultStatus() {
        String key = "resultStatus={";
        if (rawResult == null) {
            return -1;
        }
        int start = rawResult.indexOf(key);
        if (start < 0) {
            return -1;
        }
        // Skips past the key. For "resultStatus={9000};memo={}" the text between here and the next
        // brace is "9000", which parses to 9000.
        start += key.length();
        int end = rawResult.indexOf("}", start);
        if (end < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(rawResult.substring(start, end).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
