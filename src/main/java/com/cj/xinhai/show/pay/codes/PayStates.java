package com.cj.xinhai.show.pay.codes;

/**
 * Result states for a recharge. PSE_NULL means no result has been set yet.
 */
public class PayStates {
    //支付状态枚举
    public enum PayStatus {
        PSE_SUCCESSED,  //充值成功
        PSE_FAILED,     //充值失败
        PSE_CANCLE,     //充值取消
        PSE_NULL,       //空状态
    }

}
