/*
 * Reports steps of the phone login flow as one stats event each: the code request, OTP back and
 * resend, phone login, and the bind-phone click. Each event carries a single from pair, and a null
 * from is sent as an empty value.
 */
package com.belsanex.analytics;

public final class LoginEvents {

    public static void reportLoginGetCode(String from) {
        AnalyticsClient.getInstance().track("login_get_code_btn", "from", from);
    }

    public static void reportOtpBack(String from) {
        AnalyticsClient.getInstance().track("otp_back_btn", "from", from);
    }

    public static void reportOtpAgain(String from) {
        AnalyticsClient.getInstance().track("otp_again_btn", "from", from);
    }

    public static void reportPhoneLogin(String from) {
        AnalyticsClient.getInstance().track("phone_login", "from", from);
    }

    public static void reportBindPhoneClick(String from) {
        AnalyticsClient.getInstance().track("gc_bind_phone_btn_click", "from", from);
    }
}
