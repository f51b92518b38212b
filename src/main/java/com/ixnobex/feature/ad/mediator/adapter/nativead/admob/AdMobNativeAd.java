/*
 * Wraps one loaded AdMob unified native ad so the mediator can show it inside its own
 * NativeAdView. bindView moves the layout's ad_card subtree into a new UnifiedNativeAdView and
 * registers each asset view it finds. It then sets the headline and fills body, call to action,
 * icon, price, store, rating and advertiser through setNativeAdData, and hands the ad to the SDK
 * last. The bound NativeAdView stays in a package field so the loader's click callback can forward
 * SDK clicks to it. destroy releases the SDK ad.
 */
package com.ixnobex.feature.ad.mediator.adapter.nativead.admob;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixnobex.feature.ad.mediator.R;
import com.ixnobex.feature.ad.mediator.publish.NativeAdView;
import com.ixnobex.feature.ad.mediator.publish.ad.NativeAdWrapper;
import com.ixnobex.feature.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

public final class AdMobNativeAd implements NativeAdWrapper {

    /**
     * Set by bindView and read by AdMobNativeAdLoader when the SDK reports a click; null until the
     * first bind that has both an ad and a view.
     */
    NativeAdView adView;

    /**
     * Given at construction; bindView returns early and destroy does nothing when it is null.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Receives call-to-action taps from ctaContent; it is the same listener the loader reports
     * load, impression and click events to.
     */
    AdAdapterListener listener;

    AdMobNativeAd(UnifiedNativeAd ad, AdAdapterListener l) {
        this.nativeAd = ad;
        this.listener = l;
    }

    @Override
    public void bindView(Context context, NativeAdView adView) {
        // Without an ad or a target view there is nothing to bind, and the adView field keeps its
        // previous value.
        if (nativeAd == null || adView == null) {
            return;
        }
        this.adView = adView;

        NativeAdView nativeAdView = adView;
        // Everything bound must sit under the layout's ad_card view; if it is missing, the method
        // stops after only updating the adView field.
        View root = nativeAdView.findViewById(R.id.ad_card);
        if (root == null) {
            return;
        }
        // A View can have only one parent, so ad_card is detached before being re-added. Clearing
        // nativeAdView removes it when it is a direct child, and clearing its own parent covers
        // the nested case, which also drops its siblings there.
        nativeAdView.removeAllViews();
        ViewGroup rootParent = (ViewGroup) root.getParent();
        if (rootParent != null) {
            rootParent.removeAllViews();
        }
        // Asset views are registered on a UnifiedNativeAdView, so the card is wrapped in a fresh
        // one on each bind, and that wrapper becomes nativeAdView's only child.
        UnifiedNativeAdView googleAdView = new UnifiedNativeAdView(context);
        googleAdView.addView(root);
        nativeAdView.addView(googleAdView);

        // Old content in mediaContent is cleared and a new MediaView that fills it is registered,
        // so repeated binds don't stack media views.
        FrameLayout meidaContent = googleAdView.findViewById(R.id.mediaContent);
        if (meidaContent != null) {
            meidaContent.removeAllViews();
            MediaView mediaView = new MediaView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            meidaContent.addView(mediaView, params);
            googleAdView.setMediaView(mediaView);
        }

        // The headline is the only text set in this method; the other assets are only registered
        // here and get their values in setNativeAdData, which looks the views up again by id.
        TextView nativeAdTitle = googleAdView.findViewById(R.id.nativeAdTitle);
        if (nativeAdTitle != null) {
            googleAdView.setHeadlineView(nativeAdTitle);
            nativeAdTitle.setText(nativeAd.getHeadline());
        }
        TextView nativeAdBody = googleAdView.findViewById(R.id.nativeAdBody);
        if (nativeAdBody != null) {
            googleAdView.setBodyView(nativeAdBody);
        }
        TextView nativeAdCallToAction = googleAdView.findViewById(R.id.nativeAdCallToAction);
        if (nativeAdCallToAction != null) {
            googleAdView.setCallToActionView(nativeAdCallToAction);
        }
        ImageView nativeAdIcon = googleAdView.findViewById(R.id.nativeAdIcon);
        if (nativeAdIcon != null) {
            googleAdView.setIconView(nativeAdIcon);
        }
        TextView price = googleAdView.findViewById(R.id.ad_price);
        if (price != null) {
            googleAdView.setPriceView(price);
        }
        RatingBar rating = googleAdView.findViewById(R.id.ad_stars);
        if (rating != null) {
            googleAdView.setStarRatingView(rating);
        }
        TextView store = googleAdView.findViewById(R.id.storeView);
        if (store != null) {
            googleAdView.setStoreView(store);
        }
        TextView advertiser = googleAdView.findViewById(R.id.adStorehoyteView);
        if (advertiser != null) {
            googleAdView.setAdvertiserView(advertiser);
        }
        // A tap on ctaContent is handled here: it reports a call-to-action click to the listener
        // and then asks nativeAdView to run its action.
        View ctaContent = googleAdView.findViewById(R.id.ctaContent);
        if (ctaContent != null) {
            ctaContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCallToActionClicked(AdMobNativeAd.this, false);
                    nativeAdView.triggerAction();
                }
            });
        }
        // setNativeAd comes last, after every asset view is registered and filled, so the SDK
        // receives the finished set of views.
        setNativeAdData(googleAdView);
        googleAdView.setNativeAd(nativeAd);
    }

    @Override
    public void destroy() {
        // Only the SDK ad is released; the wrapper view stays attached to nativeAdView.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    public Object getNativeAd() {
        return nativeAd;
    }

    /**
     * AdMob reports an empty tag and source but a null subtitle, with fixed platform and format
     * names.
     */
    @Override
    public String getAdTag() {
        return "";
    }

    @Override
    public String getAdSubtitle() {
        return null;
    }

    @Override
    public String getPlatform() {
        return "admob";
    }

    @Override
    public String getFormat() {
        return "native";
    }

    @Override
    public String getSource() {
        return "";
    }

    /**
     * Each asset view found by id shows the ad's value, or is hidden when that value is null.
     * Body, call to action, price, store, rating and advertiser use INVISIBLE so the layout keeps
     * their space, while a missing icon uses GONE and collapses it. For example, an ad with no
     * price and a 4.5 star rating hides ad_price and sets the bar to 4.5f.
     */
    private void setNativeAdData(UnifiedNativeAdView adView) {
        TextView nativeAdBody = adView.findViewById(R.id.nativeAdBody);
        if (nativeAdBody != null) {
            if (nativeAd.getBody() == null) {
                nativeAdBody.setVisibility(View.INVISIBLE);
            } else {
                nativeAdBody.setVisibility(View.VISIBLE);
                nativeAdBody.setText(nativeAd.getBody());
            }
        }
        TextView nativeAdCallToAction = adView.findViewById(R.id.nativeAdCallToAction);
        if (nativeAdCallToAction != null) {
            if (nativeAd.getCallToAction() == null) {
                nativeAdCallToAction.setVisibility(View.INVISIBLE);
            } else {
                nativeAdCallToAction.setVisibility(View.VISIBLE);
                nativeAdCallToAction.setText(nativeAd.getCallToAction());
            }
        }
        ImageView nativeAdIcon = adView.findViewById(R.id.nativeAdIcon);
        if (nativeAdIcon != null) {
            if (nativeAd.getIcon() == null) {
                nativeAdIcon.setVisibility(View.GONE);
            } else {
                nativeAdIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdIcon.setVisibility(View.VISIBLE);
            }
        }
        TextView priceView = adView.findViewById(R.id.ad_price);
        if (priceView != null) {
            if (nativeAd.getPrice() == null) {
                priceView.setVisibility(View.INVISIBLE);
            } else {
                priceView.setVisibility(View.VISIBLE);
                priceView.setText(nativeAd.getPrice());
            }
        }
        TextView storeView = adView.findViewById(R.id.storeView);
        if (storeView != null) {
            if (nativeAd.getStore() == null) {
                storeView.setVisibility(View.INVISIBLE);
            } else {
                storeView.setVisibility(View.VISIBLE);
                storeView.setText(nativeAd.getStore());
            }
        }
        RatingBar ratingBar = adView.findViewById(R.id.ad_stars);
        if (ratingBar != null) {
            if (nativeAd.getStarRating() == null) {
                ratingBar.setVisibility(View.INVISIBLE);
            } else {
                ratingBar.setRating(nativeAd.getStarRating().floatValue());
                ratingBar.setVisibility(View.VISIBLE);
            }
        }
        TextView advertiseStore = adView.findViewById(R.id.adStorehoyteView);
        if (advertiseStore != null) {
            if (nativeAd.getAdvertiser() == null) {
                advertiseStore.setVisibility(View.INVISIBLE);
            } else {
                advertiseStore.setText(nativeAd.getAdvertiser());
                advertiseStore.setVisibility(View.VISIBLE);
            }
        }
    }

}
