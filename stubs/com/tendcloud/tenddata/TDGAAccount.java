// Stand-in for TalkingData's analytics account: a plain holder, nothing is sent anywhere.
package com.tendcloud.tenddata;

public class TDGAAccount {

    public enum Gender { MALE, FEMALE }

    public enum AccountType { TYPE1, TYPE2, TYPE3, QQ, QQ_WEIBO, SINA_WEIBO }

    private TDGAAccount() {
    }

    /**
     * Drops accountId; every call returns a new, empty object.
     */
    public static TDGAAccount setAccount(String accountId) {
        return new TDGAAccount();
    }

    public void setLevel(int level) {
    }

    public void setAccountName(String name) {
    }

    public void setGender(Gender gender) {
    }

    public void setAccountType(AccountType type) {
    }
}
