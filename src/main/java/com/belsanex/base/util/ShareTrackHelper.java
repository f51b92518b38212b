package com.belsanex.base.util;

import android.content.Context;

/** Share tracking: the tracking values a share carries, and the channel this install came from. */
public final class ShareTrackHelper {

    private ShareTrackHelper() {
    }

    /** Tracking values of one share: publisher, sub-publisher and the sharer's invite code. */
    public static final class ShareParams {
        public final String pub;
        public final String subPub;
        public final String inviteCode;

        public ShareParams(String pub, String subPub, String inviteCode) {
            this.pub = pub;
            this.subPub = subPub;
            this.inviteCode = inviteCode;
        }
    }

    /** The package that installed this app (e.g. "com.android.vending"), or "" when unknown. */
    public static String getChannel(Context context) {
        if (context == null) return "";
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return installer == null ? "" : installer;
        } catch (Exception e) {
            return "";
        }
    }
}
