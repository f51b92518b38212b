/*
 * Glide bitmap transformation that first center-crops the image to the requested size. It then
 * draws the image through a bitmap shader as a rounded rectangle and paints square patches back
 * over any corner whose flag is false. The radius and the four flags form one key string that
 * drives equals, hashCode and the disk cache key, so two instances with the same settings share
 * cached results.
 */
package com.belsanex.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation: center-crops to the target size and rounds the chosen corners with the
 * given radius in px. All four corners are rounded unless a flag is cleared.
 */
public class RoundedCornersTransformation extends BitmapTransformation {

    private static final String ID = "com.belsanex.base.util.RoundedCornersTransformation";

    private final int radius;
    /**
     * The corner flags are public and are read both at transform time and in the key, so set them
     * before handing the transformation to Glide.
     */
    public boolean topLeft = true;
    public boolean topRight = true;
    public boolean bottomLeft = true;
    public boolean bottomRight = true;

    public RoundedCornersTransformation(Context context, int radiusPx) {
        this.radius = radiusPx;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The rounded-off corners must stay transparent, so the result needs an alpha channel.
        result.setHasAlpha(true);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);

        // Corners that stay square are painted over with plain rectangles.
        if (!topLeft) canvas.drawRect(0, 0, radius, radius, paint);
        // With width 200 and radius 16, this square covers x 184 to 200 and y 0 to 16, filling the
        // top-right corner with the source pixels.
        if (!topRight) canvas.drawRect(width - radius, 0, width, radius, paint);
        if (!bottomLeft) canvas.drawRect(0, height - radius, radius, height, paint);
        if (!bottomRight) canvas.drawRect(width - radius, height - radius, width, height, paint);
        return result;
    }

    private String key() {
        // For radius 16 with only the bottom-left flag false, this yields the ID followed by
        // "16truetruefalsetrue".
        return ID + radius + topLeft + topRight + bottomLeft + bottomRight;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornersTransformation
                && ((RoundedCornersTransformation) o).key().equals(key());
    }

    @Override
    public int hashCode() {
        return key().hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(key().getBytes(Charset.forName("UTF-8")));
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}
