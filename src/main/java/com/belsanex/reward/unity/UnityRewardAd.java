/*
 * Adapts one Unity Ads rewarded placement to the mediator's AdInstance interface. The constructor
 * registers a listener for the placement and reports a load right away if the placement is already
 * ready. The listener then reports readiness, the impression, the completion outcome and errors
 * through the AdAdapterListener. The shown flag, set in show, ties start and finish events to the
 * instance that actually showed the ad. When a different placement starts, the listener prunes
 * Unity items that are not ready from the AdLoader's shared list.
 */
package com.belsanex.reward.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.belsanex.base.util.Logger;
import com.ixnobex.feature.ad.mediator.impl.AdLoader;
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance;
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class UnityRewardAd implements AdInstance {
    String placementId;
    public AdLoader adLoader;
    private AdAdapter.AdAdapterListener listener;
    /** Every instance hears every show of the placement; only the one shown, until its finish, reports it. */
    private boolean shown;
    private static boolean debugLog;
    // 监听广告
    private IUnityAdsListener adsListener = new IUnityAdsListener() {
        @Override
        public final void onUnityAdsReady(String pid) {
            if (debugLog) {
                Logger.debug("UnityReward", "on unity ads ready. " + pid + ", real placement id" + placementId);
            }

            // The same instance can report a load more than once: from the constructor, from the
            // loader, and on each ready event.
            if (!TextUtils.isEmpty(pid) && pid.equals(placementId)) {
                // 广告预载成功
                notifyLoaded();
            }
        }

        @Override
        public final void onUnityAdsStart(String pid) {
            if (debugLog) {
                Logger.debug("UnityReward", "on unity ads start. " + pid + ", real placement id" + placementId);
            }

            // This branch handles a start event for another placement, or one with no id.
            if (TextUtils.isEmpty(pid) || !pid.equals(placementId)) {
                // 通过反射取出 AdLoader 的广告列表，移除其中尚未就绪的 Unity 广告
                try {
                    if (adLoader == null) {
                        return;
                    }
                    // Reads the loader's private list by field name. If that field is renamed,
                    // NoSuchFieldException is caught below and pruning stops without any other
                    // sign.
                    Field field = adLoader.getClass().getDeclaredField("currentAdObjectList");
                    field.setAccessible(true);
                    List<AdItem> list = (List<AdItem>) field.get(adLoader);
                    if (list != null && !list.isEmpty()) {
                        // 收集尚未就绪的 Unity 广告
                        List<AdItem> rList = new ArrayList<>();
                        for (AdItem item : list) {
                            if ("unity".equals(item.getPlatform())) {
                                // For Unity items, getAd returns the placement id, so toString
                                // yields the id that isReady expects.
                                if (!UnityAds.isReady(((AdInstance) item).getAd().toString())) {
                                    rList.add(item);
                                }
                            }
                        }
                        if (rList.isEmpty()) {
                            return;
                        }
                        // The list is changed in place. The set call writes the same reference
                        // back.
                        list.removeAll(rList);
                        // 重新赋值
                        field.set(adLoader, list);
                    }
                } catch (Exception e) {
                    Logger.error(e);
                }
            } else if (shown) {
                if (listener != null) {
                    listener.onAdImpression(UnityRewardAd.this);
                }
            }
        }

        @Override
        public final void onUnityAdsFinish(String pid, UnityAds.FinishState aFinishState) {
            if (debugLog) {
                Logger.debug("UnityReward", "on unity ads finish. " + pid + ", real placement id" + placementId);
            }

            if (TextUtils.isEmpty(pid) || !pid.equals(placementId) || !shown) {
                return;
            }
            // Clearing the flag before reporting keeps a later finish event from reporting twice.
            shown = false;
            // A shown ad is spent: this instance stops listening, so it hears no later placement's
            // events.
            UnityAds.removeListener(this);
            // Only COMPLETED reports the reward as earned. SKIPPED, ERROR and any other state all
            // report false.
            if (aFinishState == UnityAds.FinishState.COMPLETED) {
                // 看完给奖励
                if (listener != null) {
                    listener.onAdCompleted(UnityRewardAd.this, true);
                }
            } else if (aFinishState == UnityAds.FinishState.SKIPPED) {
                // 没有看完
                if (listener != null) {
                    listener.onAdCompleted(UnityRewardAd.this, false);
                }
            } else if (aFinishState == UnityAds.FinishState.ERROR) {
                // 出于错误
                if (listener != null) {
                    listener.onAdCompleted(UnityRewardAd.this, false);
                }
            } else {
                if (listener != null) {
                    listener.onAdCompleted(UnityRewardAd.this, false);
                }
            }
        }

        @Override
        public final void onUnityAdsError(UnityAds.UnityAdsError anError, String msg) {
            if (debugLog) {
                Logger.debug("UnityReward", "on unity ads error. " + anError + ", msg:" + msg + ", real placement id" + placementId);
            }

            // Errors aren't filtered by placement, so every registered instance forwards each
            // error. The code passed on is the enum's ordinal.
            if (listener != null) {
                listener.onAdFailed(anError.ordinal(), msg);
            }
        }
    };

    public UnityRewardAd(String placementId, AdAdapter.AdAdapterListener listener, AdLoader adLoader) {
        this.placementId = placementId;
        this.listener = listener;
        this.adLoader = adLoader;

        UnityAds.addListener(placementId, adsListener);
        if (UnityAds.isReady(this.placementId)) {
            notifyLoaded();
        }
    }

    @Override
    public final void show(Activity activity) {
        // If the placement isn't ready, nothing is shown and no callback follows.
        if (UnityAds.isReady(placementId)) {
            shown = true;
            UnityAds.show(activity, placementId);
        }
    }

    @Override
    public final String getAdTitle() {
        return "";
    }

    @Override
    public final String getAdBody() {
        return "";
    }

    @Override
    public final Object getAd() {
        return placementId;
    }

    @Override
    public final String getPlatform() {
        return "unity";
    }

    @Override
    public final String getAdCallToAction() {
        return "";
    }

    @Override
    public final String getFormat() {
        return "reward";
    }

    /**
     * Wraps this instance in a one-element list, which is the form onAdLoaded expects.
     */
    final void notifyLoaded() {
        if (listener != null) {
            List<AdItem> list = new ArrayList<>();
            list.add(this);
            listener.onAdLoaded(list);
        }
    }
}
