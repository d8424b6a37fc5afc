/*
 * Serializable record of a payer, a payee and a memo, held in public fields with a getter for
 * each.
 */
package com.teltavik.model;

import java.io.Serializable;

public class TransferInfo implements Serializable {

    public String payer;

    public String payee;

    public String memo;


    public String getPayer() {
        return payer;
    }

    public String getPayee() {
        return payee;
    }

    public String getMemo() {
        return memo;
    }
}
