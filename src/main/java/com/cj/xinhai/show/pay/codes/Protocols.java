/*
 * Lists protocol kinds: an empty value, HTTP and HTTPS.
 */
package com.cj.xinhai.show.pay.codes;

public class Protocols {
    //协议枚举
    public enum ProtocolType {
        CTE_NULL, //空协议
        CTE_HTTP,
        CTE_HTTPS
    }
}
