/*
 * Gson fills these public fields by matching JSON keys to the field names exactly, case included.
 */
package com.daltavik.android.officeasy.model;

/**
 * 后端下单后返回的微信支付参数，原样填入PayReq
 */
public class WxpayResponse {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
