package com.ixnobex.feature.activation.publish.config;

import android.app.Application;

import com.ixnobex.feature.activation.publish.callback.ActivationListener;

/** What the program sets before ActivationManager.init. */
public class ActivationConfig {
    public boolean open;
    public boolean autoStart;
    public boolean debugEnabled;
    public boolean checkEnabled;
    public boolean channelEnabled;
    public String appKey;
    public String channel;
    /** Values kept by an older storage, copied once into the current store; null when none. */
    public LegacyDataSource legacyDataSource;
    /** When set, it gets the activity lifecycle through core.ActivityLifecycleTracker. */
    public Application.ActivityLifecycleCallbacks lifecycleCallback;
    public ActivationListener listener;
    public ActivationListener installListener;
    public ActivationListener signinListener;

    /** The values an older storage kept. */
    public interface LegacyDataSource {
        String getSoftwareId();

        String getAndroidId();

        boolean isInstalled();

        String getLastVersionName();

        String getCurrentVersionName();

        String getDidExtra();

        String getCountryCode();

        String getChannel();

        String getSubChannel();

        String getInstallInfo();

        String getDid();

        String getDidSign();

        String getDidKey();
    }
}
