/*
 * Turns lobby, page, invite and banner actions into named stats events. Each event is built as
 * alternating key and value arguments to AnalyticsClient.track, which sends it on a background
 * task with the common network params added. Most methods are one-line wrappers, and several share
 * one event name: page_show with a fixed page_name, more_ic_btn_click and main_list_scroll.
 * Numbers are turned into strings before sending. send is the only method here that takes a
 * ready-made map instead of pairs.
 */
package com.belsanex.analytics;

import android.net.Uri;

import java.util.Collections;
import java.util.Map;

public final class EventReporter {

    /**
     * time goes out as its decimal string. A null res, err or errCode is sent as an empty value,
     * because AnalyticsClient replaces null values with "".
     */
    public static void reportUpdateCheck(long time, String res, String err, String errCode) {
        // Though written on the instance, a String event binds to the static track(String,
        // Object...), so this only queues the event and returns at once.
        AnalyticsClient.getInstance().track("update_check", "res", res, "err", err, "err_code", errCode, "time", String.valueOf(time));
    }

    public static void reportInitLobby(long time, String res, String err, String errCode, String pageId) {
        AnalyticsClient.getInstance().track("init_lobby_api", "res", res, "err", err, "err_code", errCode, "time", String.valueOf(time), "pageId", pageId);
    }

    public static void reportLoginBtn(String type) {
        AnalyticsClient.getInstance().track("login_btn", "type", type);
    }

    public static void reportAvatarBtn(String type) {
        AnalyticsClient.getInstance().track("avatar_btn", "type", type);
    }

    public static void reportMainTab(String type) {
        AnalyticsClient.getInstance().track("main_tab", "type", type);
    }

    public static void reportRecommendClick() {
        // With no pairs, the event carries only the common params.
        AnalyticsClient.getInstance().track("recommend_click");
    }

    public static void reportGameClick(String from, String resourceId, String resourceName, String whereat,
                                       String moduleId, String moduleName, String moduleLoc,
                                       String pageId, String actionUrl) {
        // Every argument after the event name is read in pairs, so a new field must be added as a
        // key and a value together, next to each other.
        AnalyticsClient.getInstance().track("game_click", "from", from, "resource_id", resourceId, "resource_name", resourceName, "whereat", whereat,
                "module_id", moduleId, "module_name", moduleName, "module_loc", moduleLoc, "pageId", pageId, "action_url", actionUrl);
    }

    public static void reportMainListScroll(String pageId) {
        AnalyticsClient.getInstance().track("main_list_scroll", "pageId", pageId);
    }

    /** The first downward scroll of a lobby list; the same event as reportMainListScroll. */
    public static void reportFirstScroll(String pageId) {
        reportMainListScroll(pageId);
    }

    public static void reportMoreBtnClick(String moduleId, String moduleName, String moduleLoc, String from, String pageId) {
        AnalyticsClient.getInstance().track("more_btn_click", "module_id", moduleId, "module_name", moduleName, "module_loc", moduleLoc, "from", from, "pageId", pageId);
    }

    public static void reportBannerShow(String resourceId, String resourceName, int moduleId, String moduleName, int moduleLoc, String whereat, String pageId) {
        // moduleId and moduleLoc arrive as ints and are sent as decimal strings, e.g. moduleLoc 3
        // becomes "3".
        AnalyticsClient.getInstance().track("banner_show", "resource_id", resourceId, "resource_name", resourceName,
                "module_id", String.valueOf(moduleId), "module_name", moduleName, "module_loc", String.valueOf(moduleLoc),
                "whereat", whereat, "pageId", pageId);
    }

    public static void reportSlideScroll(String moduleId, String moduleName, String moduleLoc, String pageId) {
        AnalyticsClient.getInstance().track("slide_scroll", "module_id", moduleId, "module_name", moduleName, "module_loc", moduleLoc, "pageId", pageId);
    }

    public static void reportMoreIcBtnClick(String moduleId, String moduleName, int moduleLoc, String whereat, String pageId) {
        // This variant takes moduleLoc as an int; reportMoreClick below sends the same event name
        // with a string location, so both land in one event.
        AnalyticsClient.getInstance().track("more_ic_btn_click", "module_id", moduleId, "module_name", moduleName, "module_loc", String.valueOf(moduleLoc), "whereat", whereat, "pageId", pageId);
    }

    /** The "more" card at the end of a hot slide; the same event as reportMoreIcBtnClick. */
    public static void reportMoreClick(String moduleId, String moduleName, String moduleLoc, String whereat, String pageId) {
        AnalyticsClient.getInstance().track("more_ic_btn_click", "module_id", moduleId, "module_name", moduleName, "module_loc", moduleLoc, "whereat", whereat, "pageId", pageId);
    }

    public static void reportPageShow(String pageName) {
        // Several helpers below also send page_show, each with a constant page_name such as
        // setting or daily_slot; only the page_name value tells them apart.
        AnalyticsClient.getInstance().track("page_show", "page_name", pageName);
    }

    public static void reportSettingPage() {
        AnalyticsClient.getInstance().track("page_show", "page_name", "setting");
    }

    public static void reportCoinRecordPage() {
        AnalyticsClient.getInstance().track("page_show", "page_name", "coin_record");
    }

    public static void reportGameTaskGuidePage() {
        AnalyticsClient.getInstance().track("page_show", "page_name", "game_task_guide");
    }

    public static void reportDailySlotPage() {
        AnalyticsClient.getInstance().track("page_show", "page_name", "daily_slot");
    }

    public static void reportAppLink(Uri uri) {
        // A null uri sends nothing. time is a Long that AnalyticsClient turns into a string, and a
        // uri without a query sends an empty query value.
        if (uri != null) {
            AnalyticsClient.getInstance().track("gc_applink_act", "time", System.currentTimeMillis(), "uri", uri.toString(), "query", uri.getQuery());
        }
    }

    public static void reportDeepLink(String query) {
        // Unlike reportAppLink, there is no null check here, so a null query still sends the event
        // with an empty query value.
        AnalyticsClient.getInstance().track("gc_deeplink_act", "time", System.currentTimeMillis(), "query", query);
    }

    public static void reportRateUsShow(String type) {
        AnalyticsClient.getInstance().track("rate_us_show", "type", type);
    }

    public static void reportLuckyCardPage() {
        AnalyticsClient.getInstance().track("page_show", "page_name", "lucky_card");
    }

    public static void reportLuckyCardCountdownPage() {
        AnalyticsClient.getInstance().track("page_show", "page_name", "lucky_card_countdown");
    }

    /** An event with the given params; null params send the event alone. */
    public static void send(String event, Map<String, String> params) {
        // This takes the Map overload of track. The empty map skips the params loop, so a null map
        // still sends the event with only the common params.
        AnalyticsClient.track(event, params == null ? Collections.<String, String>emptyMap() : params);
    }

    /** Invite-friends ranking tab chosen: daily, weekly or monthly. */
    public static void reportRankType(String type) {
        AnalyticsClient.getInstance().track("invite_rank_tab", "type", type);
    }

    /**
     * A share button of the invite flow (type tells which, e.g. invitebtn, cancelbtn, addgroup).
     */
    public static void reportClick(String type) {
        AnalyticsClient.getInstance().track("gc_invite_friends_click", "type", type);
    }

    /** Result of an invite share: res 1 success, 2 failure with the reason in err. */
    public static void reportResult(int res, String err, String type) {
        // res is sent as its decimal string, e.g. 2 becomes "2".
        AnalyticsClient.getInstance().track("gc_invite_friends_res", "res", String.valueOf(res), "err", err, "type", type);
    }

    /** Clicks on the task-page banners; type names the banner (luckycard, invite, slot, ...). */
    public static final class InviteSender {
        public static void report(String type) {
            // Sends gc_task_banner_click with type as its only pair.
            AnalyticsClient.getInstance().track("gc_task_banner_click", "type", type);
        }
    }
}
