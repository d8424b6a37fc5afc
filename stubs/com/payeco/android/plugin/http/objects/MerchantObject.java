// Stand-in for the Payeco plug-in's merchant order bean (superclass of the app's MerchantPayInfo):
// the eighteen merchant order fields as plain String properties.
package com.payeco.android.plugin.http.objects;

public class MerchantObject {

    private String application, version, merchantName, merchantId, merchantOrderId, merchantOrderTime;
    private String orderReserved, mobileNumber, merchantOrderDesc, transTimeout, backEndUrl, sign;
    private String merchantPublicCert, reserved, misc, respCode, respDesc, merchantOrderAmt;

    public String getApplication() { return application; }
    public void setApplication(String v) { application = v; }
    public String getVersion() { return version; }
    public void setVersion(String v) { version = v; }
    public String getMerchantName() { return merchantName; }
    public void setMerchantName(String v) { merchantName = v; }
    public String getMerchantId() { return merchantId; }
    public void setMerchantId(String v) { merchantId = v; }
    public String getMerchantOrderId() { return merchantOrderId; }
    public void setMerchantOrderId(String v) { merchantOrderId = v; }
    public String getMerchantOrderTime() { return merchantOrderTime; }
    public void setMerchantOrderTime(String v) { merchantOrderTime = v; }
    public String getOrderReserved() { return orderReserved; }
    public void setOrderReserved(String v) { orderReserved = v; }
    public String getMobileNumber() { return mobileNumber; }
    public void setMobileNumber(String v) { mobileNumber = v; }
    public String getMerchantOrderDesc() { return merchantOrderDesc; }
    public void setMerchantOrderDesc(String v) { merchantOrderDesc = v; }
    public String getTransTimeout() { return transTimeout; }
    public void setTransTimeout(String v) { transTimeout = v; }
    public String getBackEndUrl() { return backEndUrl; }
    public void setBackEndUrl(String v) { backEndUrl = v; }
    public String getSign() { return sign; }
    public void setSign(String v) { sign = v; }
    public String getMerchantPublicCert() { return merchantPublicCert; }
    public void setMerchantPublicCert(String v) { merchantPublicCert = v; }
    public String getReserved() { return reserved; }
    public void setReserved(String v) { reserved = v; }
    public String getMisc() { return misc; }
    public void setMisc(String v) { misc = v; }
    public String getRespCode() { return respCode; }
    public void setRespCode(String v) { respCode = v; }
    public String getRespDesc() { return respDesc; }
    public void setRespDesc(String v) { respDesc = v; }
    public String getMerchantOrderAmt() { return merchantOrderAmt; }
    public void setMerchantOrderAmt(String v) { merchantOrderAmt = v; }
}
