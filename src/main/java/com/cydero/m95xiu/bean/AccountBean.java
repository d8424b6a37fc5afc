/*
 * Holds one account's record: numeric uid, session id, nickname, account name, image URL and two
 * flags, all public and set together by the constructor.
 */
package com.cydero.m95xiu.bean;

public class AccountBean {
    private static final long serialVersionUID = 131442881570947L;
    public int uid;
    public String sessionId;
    public String nickName;
    public String account;
    public String imageUrl;
    public boolean isSelect;
    public boolean isOther;

    public AccountBean(int uid, String sessionId, String nickName, String account,
            String imageUrl, boolean isSelect, boolean isOther) {
        this.uid = uid;
        this.sessionId = sessionId;
        this.nickName = nickName;
        this.account = account;
        this.imageUrl = imageUrl;
        this.isSelect = isSelect;
        this.isOther = isOther;
    }

    /**
     * The text lists uid, sessionId, nickName, account and isOther only; imageUrl and isSelect are
     * left out, and no space precedes isOther.
     */
    @Override
    public String toString() {
        return "AccountBean [uid=" + uid + ", sessionId=" + sessionId + ", nickName=" + nickName
                + ", account=" + account + ",isOther=" + isOther + "]";
    }
}
