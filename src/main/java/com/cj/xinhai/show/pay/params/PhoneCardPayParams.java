/*
 * Holds the number, password, type and face amount of a prepaid phone card alongside the PayParams
 * fields, with no validation: the strings start null and cardAmt starts at zero until set.
 */
package com.cj.xinhai.show.pay.params;

public class PhoneCardPayParams extends PayParams {

    private static final long serialVersionUID = 1L;

    /**
     * 充值卡号
     */
    private String cardNo;

    /**
     * 支付密码
     */
    private String cardPsw;

    /**
     * 充值卡 类型
     */
    private String cardType;

    /**
     * 充值卡 面额
     */
    private int cardAmt;

    public PhoneCardPayParams() {
        super();
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardPsw() {
        return cardPsw;
    }

    public void setCardPsw(String cardPsw) {
        this.cardPsw = cardPsw;
    }

    /**
     * The amount is an int, so only whole-number face values can be held.
     */
    public int getCardAmt() {
        return cardAmt;
    }

    public void setCardAmt(int cardAmt) {
        this.cardAmt = cardAmt;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

}
