/*
 * A singleton lifecycle callback that keeps a list of activities that are created but not yet
 * destroyed. It also counts started activities to tell when the app goes to the background and
 * comes back. Listeners get onForeground when the started count rises from zero and onBackground
 * when it falls back to zero, in reverse order of registration. Activity lookups read the list
 * from the top, where index 0 is the most recently created activity.
 */
package com.telteto.center.app.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 监听所有的Activity
 */
@TargetApi(14)
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
	public static interface ForegroundListener {
		public void onForeground();

		public void onBackground();
	}

	/**
	 * The number of activities started and not yet stopped: each start adds one and each stop
	 * subtracts one.
	 */
	private int mStartedCount = 0;
	/**
	 * Guarded by its own monitor in add, remove and both notification loops.
	 */
	private final ArrayList<ForegroundListener> mListeners = new ArrayList<ForegroundListener>();
	private final List<Activity> mActivities = new ArrayList<>();

	private ActivityTracker() {

	}

	public static ActivityTracker getInstance() {
		return InstanceHolder.INSTANCE;
	}

	static final class InstanceHolder {
		private static ActivityTracker INSTANCE = new ActivityTracker();
	}

	public final void addListener(ForegroundListener listener) {
		if (null == listener) {
			return;
		}
		synchronized (mListeners) {
			// Duplicates are ignored, so a listener is called once per transition.
			if (!mListeners.contains(listener)) {
				mListeners.add(listener);
			}
		}
	}

	public final void removeListener(ForegroundListener listener) {
		if (listener == null) {
			return;
		}
		synchronized (mListeners) {
			int index = mListeners.indexOf(listener);
			if (index >= 0) {
				mListeners.remove(listener);
			}
		}
	}

	/**
	 * Walks down from the top and skips activities that are finishing; it returns null when none
	 * are left.
	 */
	public final Activity getTopActivity() {
		int cnt = getActivityCount();
		for (int i = 0; i < cnt; i++) {
			Activity activity = getActivity(i);
			if (activity != null && !activity.isFinishing()) {
				return activity;
			}
		}

		return null;
	}

	public final Activity getActivity(int index) {
		// 逆序，从0开始，由上至下
		// Reverse order, index 0 is the topmost activity
		if (index < 0 || index >= mActivities.size())
			return null;
		// For example, with A, B and C created in that order, index 0 gives C and index 2 gives A.
		return mActivities.get(mActivities.size() - 1 - index);
	}

	public final int getActivityCount() {
		return mActivities.size();
	}

	/**
	 * Returns a copy and empties the tracked list, so getTopActivity returns null until new
	 * activities are created.
	 */
	public final List<Activity> takeAllActivities() {
		if (mActivities.isEmpty()) {
			return Collections.emptyList();
		}
		List<Activity> activities = new ArrayList<>(mActivities);
		mActivities.clear();
		return activities;
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (!mActivities.contains(activity)) {
			mActivities.add(activity);
		}
	}

	@Override
	public final void onActivityStarted(Activity activity) {
		// The check comes before the increment, so only a start from zero notifies: going from 0
		// to 1 fires onForeground, and going from 1 to 2 does not.
		if (mStartedCount <= 0) {
			synchronized (mListeners) {
				for (int i = mListeners.size() - 1; i >= 0; --i) {
					mListeners.get(i).onForeground();
				}
			}
		}
		++mStartedCount;
	}

	@Override
	public final void onActivityStopped(Activity activity) {
		// The decrement comes first, so the stop that takes the count from 1 to 0 fires
		// onBackground.
		--mStartedCount;
		if (mStartedCount <= 0) {
			synchronized (mListeners) {
				for (int i = mListeners.size() - 1; i >= 0; --i) {
					mListeners.get(i).onBackground();
				}
			}
		}
	}

	@Override
	public final void onActivityDestroyed(Activity activity) {
		mActivities.remove(activity);
	}

	@Override
	public final void onActivityResumed(Activity activity) {

	}

	@Override
	public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public final void onActivityPaused(Activity activity) {

	}
}
