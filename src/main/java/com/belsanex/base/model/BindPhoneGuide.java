package com.belsanex.base.model;

/**
 * Remote-config guide shown on the bind-phone screen and as the cash tip: an icon, an HTML text
 * and a short tip.
 */
public class BindPhoneGuide {

    public String icon;
    public String content;
    public String tip;
}
