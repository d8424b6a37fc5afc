/*
 * Adds a gift id to the shared PayParams fields; it stays zero until setGiftId is called.
 */
package com.cj.xinhai.show.pay.params;

public class GiftPayParams extends PayParams {

    private static final long serialVersionUID = 1L;

    private int mGiftId;

    public GiftPayParams() {
        super();

    }

    public int getGiftId() {
        return mGiftId;
    }

    public void setGiftId(int mGiftId) {
        this.mGiftId = mGiftId;
    }


}
