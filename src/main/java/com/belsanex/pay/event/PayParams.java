/*
 * Copies a payment request into a key-sorted request-parameter map. The order fields are always
 * put, the optional fields only when they are non-empty, and PanCardTracker.addParams runs last on
 * the same map.
 */
package com.belsanex.pay.event;

import android.text.TextUtils;

import com.belsanex.pancard.stats.PanCardTracker;
import com.belsanex.pay.model.PayRequest;

import java.util.TreeMap;

/**
 * 支付请求参数
 */
public final class PayParams {

    /**
     * 填充参数
     */
    public static void fillParams(PayRequest payRequest, TreeMap<String, String> mParams) {
        mParams.put("m_order_id", payRequest.orderId);
        mParams.put("uid", payRequest.uid);
        // amount is put as its String.valueOf text.
        mParams.put("pay_amount", String.valueOf(payRequest.amount));
        mParams.put("client_type", payRequest.clientType);
        mParams.put("callback_url", payRequest.callbackUrl);
        mParams.put("pay_type", payRequest.payType);
        mParams.put("mid", payRequest.mid);
        mParams.put("checksum", payRequest.checksum);
        if (!TextUtils.isEmpty(payRequest.unit)) {
            mParams.put("unit", payRequest.unit);
        }
        // At most one phone key goes in: phone_number when it is set, else vdm_phone_number. When
        // both are empty, neither key is added.
        if (!TextUtils.isEmpty(payRequest.phoneNumber)) {
            mParams.put("phone_number", payRequest.phoneNumber);
        } else if (!TextUtils.isEmpty(payRequest.vdmPhoneNumber)) {
            mParams.put("vdm_phone_number", payRequest.vdmPhoneNumber);
        }
        if (!TextUtils.isEmpty(payRequest.channelId)) {
            mParams.put("channel_id", payRequest.channelId);
        }
        if (!TextUtils.isEmpty(payRequest.orderName)) {
            mParams.put("order_name", payRequest.orderName);
        }
        PanCardTracker.addParams(mParams);
    }
}
