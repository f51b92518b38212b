/*
 * Reports settings-page actions and the avatar and profile edit flows as stats events through
 * AnalyticsClient.track, which queues them on a background task. Plain button clicks go out with
 * no pairs. Each edit flow sends a click event and a separate result event that share the same
 * type or from value.
 */
package com.belsanex.analytics;

public final class SettingEvents {

    public static void reportDeleteApk(String state) {
        AnalyticsClient.getInstance().track("setting_delete_apk_btn", "state", state);
    }

    public static void reportClearCache() {
        AnalyticsClient.getInstance().track("setting_clear_btn");
    }

    public static void reportLogout() {
        AnalyticsClient.getInstance().track("setting_logout_btn");
    }

    public static void reportUpdateBtn(boolean hasNewVersion) {
        // The flag is sent as the string "true" or "false".
        AnalyticsClient.getInstance().track("update_btn", "has_new_version", String.valueOf(hasNewVersion));
    }

    public static void reportAvatarUploadClick(String from) {
        AnalyticsClient.getInstance().track("gc_avatar_upload_click", "from", from);
    }

    public static void reportAvatarUploadResult(String res, String err, String from) {
        // res, err and from are sent as given, with any null sent as an empty value.
        AnalyticsClient.getInstance().track("gc_avatar_upload_result", "res", res, "err", err, "from", from);
    }

    public static void reportInfoModifyClick(String type) {
        AnalyticsClient.getInstance().track("gc_info_modify_btn_click", "type", type);
    }

    public static void reportInfoModifyResult(String res, String err, String type) {
        AnalyticsClient.getInstance().track("gc_info_modify_res", "res", res, "err", err, "type", type);
    }

    public static void reportFeedbackBtn() {
        AnalyticsClient.getInstance().track("feedback_btn");
    }
}
