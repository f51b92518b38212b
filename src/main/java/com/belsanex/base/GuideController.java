package com.belsanex.base;

/**
 * The one guide mask at a time: a page that shows a guide (ShowGuideEvent) reports here when it
 * shows, and when it ended or could not be shown, so the next guide may come.
 */
public final class GuideController {

    private static volatile boolean sGuideShowing;

    private GuideController() {
    }

    public static boolean isGuideShowing() {
        return sGuideShowing;
    }

    public static void onGuideShown() {
        sGuideShowing = true;
    }

    public static void onGuideFinished() {
        sGuideShowing = false;
    }
}
