/*
 * Adds svip_deadLine to PayParams for an SVIP purchase; the value is an int that stays zero until
 * set, and this class does not fix its unit.
 */
package com.cj.xinhai.show.pay.params;

import java.io.Serializable;

/**
 * 购买SVIP需要提交的参数
 */
public class SVipPayParams extends PayParams implements Serializable {

    /**
     * 成为Svip 的时间
     */
    private int svip_deadLine;


    public int getSvip_deadLine() {
        return svip_deadLine;
    }

    public void setSvip_deadLine(int svip_deadLine) {
        this.svip_deadLine = svip_deadLine;
    }

    private static final long serialVersionUID = 6234732530182005545L;

}
