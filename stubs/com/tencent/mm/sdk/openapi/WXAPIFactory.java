// Stand-in for the old WeChat SDK (libammsdk) factory. No WeChat app is ever reached: sendReq
// starts nothing and returns false (not paid). handleIntent hands the handler a BaseResp built
// from the intent's int extras EXTRA_TYPE and EXTRA_ERR_CODE when EXTRA_TYPE is present (so a pay
// result intent, e.g. one a test sends to WXPayEntryActivity, reaches onResp); otherwise false.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static final String EXTRA_TYPE = "wxapi_resp_type";
    public static final String EXTRA_ERR_CODE = "wxapi_resp_err_code";

    /**
     * The context and appId are ignored here.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                return true;
            }

            public boolean sendReq(BaseReq req) {
                return false;
            }

            // Only onResp is ever called; the real SDK also hands requests that come from WeChat
            // to onReq.
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
