/*
 * Wraps one loaded Audience Network native ad for display in the mediator's NativeAdView. bindView
 * moves the ad_card subtree into a new NativeAdLayout and adds a fresh MediaView and an
 * AdOptionsView. It fills icon, headline, body and call to action, then registers the layout with
 * the SDK along with a list of clickable views. The bound view is stored for the loader's click
 * callback, and the listener receives call-to-action taps. destroy unregisters the views before
 * destroying the ad.
 */
package com.ixnobex.feature.ad.mediator.adapter.nativead.facebook;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.ixnobex.feature.ad.mediator.R;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.ad.NativeAdWrapper;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

import java.util.ArrayList;
import java.util.List;

public final class FacebookNativeAd implements NativeAdWrapper {

    /**
     * Set by bindView and read by FacebookNativeAdLoader on SDK clicks; null until a bind with
     * both an ad and a view.
     */
    NativeAdView adView;

    private NativeAd nativeAd;

    /**
     * Receives call-to-action taps from ctaContent; it is shared with the loader's event
     * reporting.
     */
    AdAdapterListener listener;

    FacebookNativeAd(NativeAd ad, AdAdapterListener l) {
        this.nativeAd = ad;
        this.listener = l;
    }

    @Override
    public void bindView(Context context, NativeAdView adView) {
        // Without an ad or a target view nothing is bound, and the adView field keeps its old
        // value.
        if (nativeAd == null || adView == null) {
            return;
        }
        this.adView = adView;

        NativeAdView nativeAdView = adView;
        View root = nativeAdView.findViewById(R.id.ad_card);
        if (root == null) {
            return;
        }
        // ad_card must lose its parent before it can be added to the new layout; clearing both
        // nativeAdView and the card's own parent covers direct and nested placement.
        nativeAdView.removeAllViews();
        ViewGroup rootParent = (ViewGroup) root.getParent();
        if (rootParent != null) {
            rootParent.removeAllViews();
        }
        // The card is wrapped in a new NativeAdLayout, which also anchors the AdOptionsView
        // created below.
        NativeAdLayout fbAdLayout = new NativeAdLayout(context);
        fbAdLayout.addView(root);
        nativeAdView.addView(fbAdLayout);

        // Unregistering first clears any earlier registration, so rebinding starts from a clean
        // state.
        nativeAd.unregisterView();
        FrameLayout meidaContent = fbAdLayout.findViewById(R.id.mediaContent);
        MediaView mediaView = null;
        // With no mediaContent container, mediaView stays null and is passed to the SDK as null.
        if (meidaContent != null) {
            meidaContent.removeAllViews();
            mediaView = new MediaView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            meidaContent.addView(mediaView, params);
        }
        ImageView nativeAdIcon = fbAdLayout.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = fbAdLayout.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = fbAdLayout.findViewById(R.id.nativeAdBody);
        TextView nativeAdCallToAction = fbAdLayout.findViewById(R.id.nativeAdCallToAction);
        ViewGroup adChoicesContainer = fbAdLayout.findViewById(R.id.adChoicesContainer);
        View ctaContent = fbAdLayout.findViewById(R.id.ctaContent);
        // Taps on ctaContent are handled here: they report a call-to-action click and then ask
        // nativeAdView to run its action.
        if (ctaContent != null) {
            ctaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCallToActionClicked(FacebookNativeAd.this, false);
                    nativeAdView.triggerAction();
                }
            });
        }
        // Set the Text.
        if (nativeAdCallToAction != null) nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Without an icon the view is GONE; otherwise the icon's string form is parsed into a Uri
        // for the image view.
        if (nativeAdIcon != null) {
            if (nativeAd.getAdIcon() == null) {
                nativeAdIcon.setVisibility(View.GONE);
            } else {
                nativeAdIcon.setImageURI(Uri.parse(nativeAd.getAdIcon().toString()));
                nativeAdIcon.setVisibility(View.VISIBLE);
            }
        }
        // A missing headline collapses the title with GONE, while a missing body or call to action
        // uses INVISIBLE and keeps its space.
        if (nativeAdTitle != null) {
            if (nativeAd.getAdHeadline() == null) {
                nativeAdTitle.setVisibility(View.GONE);
            } else {
                nativeAdTitle.setVisibility(View.VISIBLE);
                nativeAdTitle.setText(nativeAd.getAdHeadline());
            }
        }
        if (nativeAdBody != null) {
            if (nativeAd.getAdBodyText() == null) {
                nativeAdBody.setVisibility(View.INVISIBLE);
            } else {
                nativeAdBody.setVisibility(View.VISIBLE);
                nativeAdBody.setText(nativeAd.getAdBodyText());
            }
        }
        if (nativeAdCallToAction != null) {
            if (nativeAd.getAdCallToAction() == null) {
                nativeAdCallToAction.setVisibility(View.INVISIBLE);
            } else {
                nativeAdCallToAction.setVisibility(View.VISIBLE);
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
            }
        }

        // Earlier options views are removed so repeated binds show one AdOptionsView.
        if (adChoicesContainer != null) {
            adChoicesContainer.removeAllViews();
            // Add adChoices icon
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, fbAdLayout);
            adChoicesContainer.addView(adOptionsView);
        }
        // Title, call to action, body and media view are made clickable through the SDK; the icon
        // is passed separately, and ctaContent keeps its own listener.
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
        nativeAd.registerViewForInteraction(fbAdLayout, mediaView, nativeAdIcon, clickableViews);

    }

    @Override
    public void destroy() {
        // Unregistering before destroy detaches the SDK from the bound views.
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
    }

    @Override
    public Object getNativeAd() {
        return nativeAd;
    }

    @Override
    public String getAdTag() {
        // Tag, subtitle and source are null for this wrapper, unlike the empty strings AdMob uses
        // for tag and source.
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
        return "native";
    }

    @Override
    public String getSource() {
        return null;
    }

}
