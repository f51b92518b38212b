package com.ixnobex.library.base.env;

/**
 * The running app's environment, handed to the statistics set-up as its app-info source
 * ({@code StatisticsConfig.Builder.appInfo = Environment.INSTANCE}).
 */
public enum Environment {
    INSTANCE
}
