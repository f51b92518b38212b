package com.belsanex.base.util;

/** Text formatting for the invite pages. */
public final class FormatUtils {

    private FormatUtils() {
    }

    /** HTML text as styled text; null gives empty text. */
    public static CharSequence formatText(String html) {
        return PackageUtil.fromHtml(html);
    }

    /** A money amount with at most two decimals. */
    public static String formatAmount(String amount) {
        return PackageUtil.formatMoney(amount);
    }
}
