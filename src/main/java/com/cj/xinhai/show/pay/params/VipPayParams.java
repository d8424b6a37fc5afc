/*
 * Adds vip_deadLine to PayParams for a VIP purchase, stored as an int that stays zero until
 * setVip_deadLine is called.
 */
package com.cj.xinhai.show.pay.params;

import java.io.Serializable;

/**
 * 购买VIP的参数
 */
public class VipPayParams extends PayParams implements Serializable {

    private static final long serialVersionUID = -9107330361494012241L;

    private int vip_deadLine;

    public int getVip_deadLine() {
        return vip_deadLine;
    }

    public void setVip_deadLine(int vip_deadLine) {
        this.vip_deadLine = vip_deadLine;
    }

}
