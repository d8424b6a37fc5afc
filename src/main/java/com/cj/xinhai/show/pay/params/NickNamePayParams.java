/*
 * Adds a nick_name string to PayParams for a nickname change; the field is public, so it can be
 * read or set without the accessors.
 */
package com.cj.xinhai.show.pay.params;

import java.io.Serializable;

public class NickNamePayParams extends PayParams implements Serializable {

    private static final long serialVersionUID = -4454660559737765824L;

    /**
     * 更换昵称需要提交的昵称参数
     */
    public String nick_name;

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

}
