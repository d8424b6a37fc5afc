// Stand-in for the old WeChat SDK (libammsdk) request base type: carries nothing.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
