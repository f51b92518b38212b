/*
 * Sends payment stats events for the start of a payment and for its outcome. Each event is a list
 * of key and value pairs passed to AnalyticsClient.track, which queues it on a background task and
 * sends null values as empty strings. All three methods read the order fields from the PayRequest
 * and add the same fixed source and pay SDK fields. A null request sends nothing.
 */
package com.belsanex.pay.event;

import android.text.TextUtils;

import com.belsanex.analytics.AnalyticsClient;
import com.belsanex.pay.model.PayRequest;
import com.belsanex.pay.model.PayResult;

public final class PayEventLogger {

    public static void logPayStart(PayRequest payRequest) {
        if (payRequest == null) {
            return;
        }
        // The direct phone number wins; the vdm number is used only when the direct one is null or
        // empty.
        String phoneNumber = TextUtils.isEmpty(payRequest.phoneNumber)? payRequest.vdmPhoneNumber : payRequest.phoneNumber;
        AnalyticsClient.getInstance();
        // The array alternates key and value. amount goes in as an object and is turned into text
        // by toString when the event is sent.
        Object[] params = {"game_pay_mid", payRequest.mid,
                "m_order_id", payRequest.orderId,
                "uid", payRequest.uid,
                "amount", payRequest.amount,
                "unit", payRequest.unit,
                "phone", phoneNumber,
                "callback_url", payRequest.callbackUrl,
                "pay_channel", payRequest.payType,
                "channel_id", payRequest.channelId,
                "order_name", payRequest.orderName,
                "client_type", payRequest.clientType,
                "checksum", payRequest.checksum,
                "user_source", "vdm",
                "pay_sdk_anm", "vgame",
                "pay_sdk_ver_name", "1.0.1",
                "pay_sdk_ver_code", "2"};
        AnalyticsClient.track("pay_start", params);
    }

    public static void logPayResult(PayRequest payRequest, PayResult payResult) {
        if (payRequest == null) {
            return;
        }
        AnalyticsClient.getInstance();
        Object[] params = {"game_pay_mid", payRequest.mid,
                "m_order_id", payRequest.orderId,
                "uid", payRequest.uid,
                "user_source", "vdm",
                "pay_channel", payRequest.payType,
                "err_code", payResult != null? String.valueOf(payResult.errCode) : "",
                "msg", payResult != null? payResult.message : "",
                "pay_sdk_anm", "vgame",
                "pay_sdk_ver_name", "1.0.1",
                "pay_sdk_ver_code", "2"};
        AnalyticsClient.track("pay_result", params);
    }

    public static void logPayResultCode(PayRequest payRequest, int resultCode, PayResult payResult) {
        if (payRequest == null) {
            return;
        }
        AnalyticsClient.getInstance();
        Object[] params = {"game_pay_mid", payRequest.mid,
                "m_order_id", payRequest.orderId,
                "uid", payRequest.uid,
                "pay_channel", payRequest.payType,
                "result", String.valueOf(resultCode),
                "amount", payRequest.amount,
                "err_code", payResult != null? String.valueOf(payResult.errCode) : "",
                "msg", payResult != null? payResult.message : "",
                "user_source", "vdm",
                "pay_sdk_anm", "vgame",
                "pay_sdk_ver_name", "1.0.1",
                "pay_sdk_ver_code", "2"};
        AnalyticsClient.track("pay_result_code", params);
    }
}
