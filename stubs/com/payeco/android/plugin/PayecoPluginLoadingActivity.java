// Stand-in for the Payeco (Yilian) payment plug-in screen (no public artifact). No bank, no
// network: it reads the request from the "upPay.Req" extra, shows nothing, broadcasts to the
// request's back action (own package only) a reply UpPay with respCode "0002" (cancelled, never
// paid) as XML under the extra key "", and finishes.
package com.payeco.android.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.payeco.android.plugin.http.objects.UpPay;
import com.payeco.android.plugin.http.parse.XmlTool;

public class PayecoPluginLoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpPay req = (UpPay) XmlTool.xmlToObject(getIntent().getStringExtra("upPay.Req"), UpPay.class, 1);
        if (req != null && req.getBackAction() != null) {
            UpPay resp = new UpPay();
            resp.setMerchantOrderId(req.getMerchantOrderId());
            resp.setMerchantOrderAmt(req.getMerchantOrderAmt());
            resp.setRespCode("0002");
            sendBroadcast(new Intent(req.getBackAction()).setPackage(getPackageName())
                    .putExtra("", XmlTool.objectToXml(resp)));
        }
        finish();
    }
}
