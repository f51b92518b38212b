/*
 * Passes each activity lifecycle event on to whatever callback the activation config holds when
 * the event arrives. Events are dropped while there is no manager, no config or no callback. The
 * target is looked up again on every event, so a callback set or replaced after this tracker is
 * registered still gets later events.
 */
package com.ixnobex.feature.activation.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Hands the activity lifecycle on to the config's lifecycleCallback. */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Resolves the target on each call instead of caching it. Returns null when the manager
     * instance, its config or the config's lifecycleCallback is missing.
     */
    private static Application.ActivityLifecycleCallbacks target() {
        ActivationManager manager = ActivationManager.getInstance();
        return manager == null || manager.config == null ? null : manager.config.lifecycleCallback;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Each callback reads the target once into a local, so the value checked for null is the
        // same one that is called.
        Application.ActivityLifecycleCallbacks t = target();
        if (t != null) t.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Application.ActivityLifecycleCallbacks t = target();
        if (t != null) t.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Application.ActivityLifecycleCallbacks t = target();
        if (t != null) t.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Application.ActivityLifecycleCallbacks t = target();
        if (t != null) t.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Application.ActivityLifecycleCallbacks t = target();
        if (t != null) t.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Application.ActivityLifecycleCallbacks t = target();
        if (t != null) t.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Application.ActivityLifecycleCallbacks t = target();
        if (t != null) t.onActivityDestroyed(activity);
    }
}
