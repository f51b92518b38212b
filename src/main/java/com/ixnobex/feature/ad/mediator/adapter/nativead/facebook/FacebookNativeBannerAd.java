/*
 * Wraps one loaded Audience Network native banner ad for display in the mediator's NativeAdView.
 * bindView follows the same steps as the full native wrapper: it moves ad_card into a new
 * NativeAdLayout, fills headline, body and call to action, adds an AdOptionsView and registers
 * clickable views. It differs in reading media from bannerMediaContent and looking up no icon
 * view. The bound view is stored for the loader's click callback. destroy unregisters the ad and
 * then destroys it.
 */
package com.ixnobex.feature.ad.mediator.adapter.nativead.facebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeBannerAd;
import com.ixnobex.feature.ad.mediator.R;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.ad.NativeAdWrapper;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

import java.util.ArrayList;
import java.util.List;

public final class FacebookNativeBannerAd implements NativeAdWrapper {

    /**
     * Set by bindView and read by FacebookNativeBannerAdLoader on SDK clicks; null until a bind
     * with both an ad and a view.
     */
    NativeAdView adView;

    private NativeBannerAd nativeBannerAd;

    /**
     * Receives call-to-action taps from ctaContent; it is shared with the loader's event
     * reporting.
     */
    AdAdapterListener listener;

    FacebookNativeBannerAd(NativeBannerAd ad, AdAdapterListener l) {
        this.nativeBannerAd = ad;
        this.listener = l;
    }

    @Override
    public void bindView(Context context, NativeAdView adView) {
        // Without an ad or a target view nothing is bound, and the adView field keeps its old
        // value.
        if (nativeBannerAd == null || adView == null) {
            return;
        }
        this.adView = adView;

        NativeAdView nativeAdView = adView;
        View root = nativeAdView.findViewById(R.id.ad_card);
        if (root == null) {
            return;
        }
        // ad_card must lose its parent before it can join the new layout; both possible parents
        // are cleared for that.
        nativeAdView.removeAllViews();
        ViewGroup rootParent = (ViewGroup) root.getParent();
        if (rootParent != null) {
            rootParent.removeAllViews();
        }
        NativeAdLayout fbAdLayout = new NativeAdLayout(context);
        fbAdLayout.addView(root);
        nativeAdView.addView(fbAdLayout);

        // Clearing any earlier registration before registering again keeps rebinding clean.
        nativeBannerAd.unregisterView();
        // The banner layout uses bannerMediaContent; with no such container the media argument
        // given to the SDK is null.
        FrameLayout meidaContent = fbAdLayout.findViewById(R.id.bannerMediaContent);
        MediaView mediaView = null;
        if (meidaContent != null) {
            meidaContent.removeAllViews();
            mediaView = new MediaView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            meidaContent.addView(mediaView, params);
        }
        TextView nativeAdTitle = fbAdLayout.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = fbAdLayout.findViewById(R.id.nativeAdBody);
        TextView nativeAdCallToAction = fbAdLayout.findViewById(R.id.nativeAdCallToAction);
        ViewGroup adChoicesContainer = fbAdLayout.findViewById(R.id.adChoicesContainer);
        View ctaContent = fbAdLayout.findViewById(R.id.ctaContent);
        if (ctaContent != null) {
            // Taps on ctaContent report a call-to-action click and then ask nativeAdView to run
            // its action.
            ctaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCallToActionClicked(FacebookNativeBannerAd.this, false);
                    nativeAdView.triggerAction();
                }
            });
        }
        // A missing headline collapses the title with GONE; a missing body or call to action uses
        // INVISIBLE and keeps its space.
        if (nativeAdTitle != null) {
            if (nativeBannerAd.getAdHeadline() == null) {
                nativeAdTitle.setVisibility(View.GONE);
            } else {
                nativeAdTitle.setVisibility(View.VISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdHeadline());
            }
        }
        if (nativeAdBody != null) {
            if (nativeBannerAd.getAdBodyText() == null) {
                nativeAdBody.setVisibility(View.INVISIBLE);
            } else {
                nativeAdBody.setVisibility(View.VISIBLE);
                nativeAdBody.setText(nativeBannerAd.getAdBodyText());
            }
        }
        if (nativeAdCallToAction != null) {
            if (nativeBannerAd.getAdCallToAction() == null) {
                nativeAdCallToAction.setVisibility(View.INVISIBLE);
            } else {
                nativeAdCallToAction.setVisibility(View.VISIBLE);
                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
            }
        }

        // Old options views are removed so each bind shows one AdOptionsView.
        if (adChoicesContainer != null) {
            adChoicesContainer.removeAllViews();
            // Add adChoices icon
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, fbAdLayout);
            adChoicesContainer.addView(adOptionsView);
        }
        // Title, call to action, body and media view are clickable through the SDK; ctaContent
        // keeps its own listener.
        List<View> clickableViews = new ArrayList<>();
        if (nativeAdTitle != null) {
            clickableViews.add(nativeAdTitle);
        }
        if (nativeAdCallToAction != null) {
            clickableViews.add(nativeAdCallToAction);
        }
        if (nativeAdBody != null) {
            clickableViews.add(nativeAdBody);
        }
        if (mediaView != null) {
            clickableViews.add(mediaView);
        }
        // The banner registration takes the MediaView from bannerMediaContent as its only image
        // argument, since no icon view is looked up here.
        nativeBannerAd.registerViewForInteraction(fbAdLayout, mediaView, clickableViews);

    }

    @Override
    public void destroy() {
        // Unregistering before destroy detaches the SDK from the bound views.
        if (nativeBannerAd != null) {
            nativeBannerAd.unregisterView();
            nativeBannerAd.destroy();
        }
    }

    @Override
    public Object getNativeAd() {
        return nativeBannerAd;
    }

    @Override
    public String getAdTag() {
        // Tag, subtitle and source are null, and the format name native_banner sets it apart from
        // the full native wrapper.
        return null;
    }

    @Override
    public String getAdSubtitle() {
        return null;
    }

    @Override
    public String getPlatform() {
        return "facebook";
    }

    @Override
    public String getFormat() {
        return "native_banner";
    }

    @Override
    public String getSource() {
        return null;
    }
}
