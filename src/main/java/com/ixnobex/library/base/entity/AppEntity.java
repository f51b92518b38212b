package com.ixnobex.library.base.entity;

/** Facts about the installed app package. */
public class AppEntity {
    private final String appVer;

    public AppEntity(String appVer) {
        this.appVer = appVer;
    }

    /** Version name of the installed app. */
    public String getAppVer() {
        return appVer;
    }
}
