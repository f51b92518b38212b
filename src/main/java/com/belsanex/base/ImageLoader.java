/*
 * Wraps Glide requests that put an image URL or a Drawable into an ImageView, each with a fixed
 * shape and placeholder/error resources. Every method builds RequestOptions, hands them to
 * Glide.with(context), and catches any exception thrown while building or starting the request,
 * logging it instead of rethrowing. A failure during the load itself is left to Glide's error
 * drawable or the caller's listener.
 */
package com.belsanex.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.belsanex.base.util.Logger;
import com.belsanex.base.util.RoundedCornersTransformation;
import com.ixnobex.library.base.util.ScreenUtil;
import com.telteto.center.app.R;

public final class ImageLoader {

    /**
     * 以8dp圆角变换加载图片，只对部分角做圆角处理
     *
     * @param context   上下文
     * @param imgUrl    图片url
     * @param imageView ImageView
     */
    public static void loadImage(final Context context, final String imgUrl, final ImageView imageView) {
        try {
            // 8 dp is converted to pixels so the corner radius looks the same on any screen
            // density.
            RoundedCornersTransformation transformation = new RoundedCornersTransformation(context, ScreenUtil.dpToPx(context, 8.0f));
            // Only the two bottom corners are rounded, and the top corners stay square.
            transformation.topLeft = false;
            transformation.topRight = false;
            transformation.bottomLeft = true;
            transformation.bottomRight = true;
            Glide.with(context).load(imgUrl).apply(RequestOptions.bitmapTransform(transformation)).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 将图片对象加载进显示成圆角矩形效果的ImageView中
     *
     * @param context   上下文
     * @param imgUrl    图片url
     * @param imageView ImageView
     */
    public static void loadRoundedImage(final Context context, final String imgUrl, final ImageView imageView) {
        // Delegates with the same default drawable as placeholder and error, and a radius of 20
        // passed to Glide's RoundedCorners, which takes pixels.
        loadRoundedImagePlaceholder(context, imgUrl, imageView, R.drawable.imgload_icon_default, R.drawable.imgload_icon_default, 20);
    }

    /**
     * 将图片对象加载进显示成圆角矩形效果的ImageView中
     *
     * @param context   上下文
     * @param imgUrl    图片url
     * @param imageView ImageView
     * @param palceholderId 占位图resid
     */
    public static void loadRoundedImagePlaceholder(final Context context, final String imgUrl, final ImageView imageView,
                                                   final int palceholderId, final int errorId, final int radius) {
        try {
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bitmap.
            // In the reverse order, the crop could trim the rounded corners away.
            MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius));
            RequestOptions options = RequestOptions.bitmapTransform(transformation);
            options = options.error(errorId);
            options = options.placeholder(palceholderId);
            Glide.with(context).load(imgUrl).apply(options).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    // 以30的圆角加载Drawable图片
    public static void loadDrawableRounded(Context context, Drawable drawable, ImageView imageView) {
        try {
            // The radius is a fixed 30 pixels, not scaled by density as in loadImage.
            MultiTransformation<Bitmap> transformation = new MultiTransformation<>(new CenterCrop(), new RoundedCorners(30));
            RequestOptions options = RequestOptions.bitmapTransform(transformation);
            options = options.placeholder(R.drawable.music_cd_default);
            options = options.error(R.drawable.music_cd_default);
            // A Drawable source still goes through the bitmap transformations, and the CD drawable
            // stands in while it loads or if it fails.
            Glide.with(context).load(drawable).apply(options).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 先清除该ImageView上的请求，再加载图片
     *
     * @param context   上下文
     * @param imgUrl    图片url
     * @param imageView ImageView
     */
    public static void loadCircleImage(final Context context, final String imgUrl, final ImageView imageView) {
        try {
            // Cancels any request still bound to this view before the circle-cropped request
            // starts.
            Glide.with(context).clear(imageView);
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
            options = options.placeholder(R.drawable.mem_photo_default);
            options = options.error(R.drawable.mem_photo_default);
            Glide.with(context).load(imgUrl).apply(options).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public static void loadPlainImage(final Context context, final String imgUrl, final ImageView imageView) {
        try {
            // No options are applied, so there is no transformation, placeholder or error
            // drawable.
            Glide.with(context).load(imgUrl).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 以-1作为占位资源加载图片
     */
    public static void loadImageNoSize(final Context context, final String imgUrl, final ImageView imageView) {
        // Passes -1 as both the placeholder and the error resource id.
        loadImageWithPlaceholder(context, imgUrl, imageView, -1, -1);
    }

    /**
     * 设置图片的占位资源
     *
     * @param palceholderId  占位res id
     * @param errorholderId  错误时res id
     */
    public static void loadImageWithPlaceholder(final Context context, final String imgUrl, final ImageView imageView, int palceholderId, int errorholderId) {
        try {
            RequestOptions options = new RequestOptions().placeholder(palceholderId).error(errorholderId);
            Glide.with(context).load(imgUrl).apply(options).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 设置加载监听
     *
     */
    public static void loadImageWithListener(final Context context, final String iamgUrl, final ImageView imageView, final RequestListener<Drawable> listener) {
        try {
            RequestOptions options = new RequestOptions().placeholder(-1).error(-1);
            // The listener receives the load result along with these -1 placeholder and error ids.
            Glide.with(context).load(iamgUrl)
                    .apply(options)
                    .listener(listener)
                    .into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 加载圆形头像，没有图片或失败时显示默认头像
     */
    public static void loadAvatar(final Context context, final String imgUrl, final ImageView imageView) {
        try {
            // Same circle crop and default drawable as loadCircleImage, but without first clearing
            // the view's earlier request.
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop())
                    .placeholder(R.drawable.mem_photo_default)
                    .error(R.drawable.mem_photo_default);
            Glide.with(context).load(imgUrl).apply(options).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * 加载图片并监听结果（监听者可自行设置图片）
     */
    public static void loadImage(final Context context, final String imgUrl, final ImageView imageView, final RequestListener<Drawable> listener) {
        try {
            // Per Glide's RequestListener contract, a listener whose onResourceReady returns true
            // stops Glide from setting the image itself.
            Glide.with(context).load(imgUrl).listener(listener).into(imageView);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
}
