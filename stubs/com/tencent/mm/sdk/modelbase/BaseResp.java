// Stand-in for the old WeChat SDK (libammsdk) response base type: an error code (0 ok, -1 failed,
// -2 cancelled, as WXPayEntryActivity reads it) and the command type (5 = pay).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public abstract int getType();
}
