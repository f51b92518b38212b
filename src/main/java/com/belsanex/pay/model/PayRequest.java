package com.belsanex.pay.model;

/**
 * One payment order as the pay flow hands it to the pay events and the pay request params.
 */
public class PayRequest {
    public String mid;
    public String orderId;
    public String uid;
    public String amount;
    public String unit;
    public String phoneNumber;
    public String vdmPhoneNumber;
    public String callbackUrl;
    public String payType;
    public String channelId;
    public String orderName;
    public String clientType;
    public String checksum;
}
