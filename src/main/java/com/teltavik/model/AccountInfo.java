/*
 * Holds an account's identifier and name in public fields, with getters to read them.
 */
package com.teltavik.model;

public class AccountInfo {

    public String accountId;

    public String accountName;

    public String getAccountId() {
        return accountId;
    }

    public String getAccountName() {
        return accountName;
    }


}
