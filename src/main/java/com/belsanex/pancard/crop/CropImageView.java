/*
 * Displays a bitmap fitted and centered in the view, dims everything outside a movable crop
 * window, and cuts out the part of the bitmap under that window on request. layoutImage computes
 * the scale from bitmap pixels to view pixels and the picture's on-screen rectangle whenever the
 * bitmap or the view size changes. Single-finger drags go to moveWindow, and pinches go through
 * the ScaleGestureDetector to resizeWindow, which ends in moveWindow so both paths share its
 * clamping. getCroppedImage reverses the same scale to turn the window back into bitmap pixels, so
 * it needs a bitmap that has already been laid out.
 */
package com.belsanex.pancard.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a picture with a crop window over it: one finger moves the window, two fingers resize it.
 * The window never leaves the picture.
 */
public class CropImageView extends View {

    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE }

    public enum ScaleType { CENTER }

    /**
     * The crop screen's result: the cropped file, or the error that stopped it.
     */
    public static final class CropResult {
        public final Uri uri;
        public final Exception error;

        CropResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }
    }

    /**
     * 0x99000000 is ARGB, so this is partly transparent black laid over everything outside the
     * window.
     */
    private final Paint dimPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF window = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * View pixels per bitmap pixel, set by layoutImage and divided back out by getCroppedImage;
     * for example, 0.5 means the picture is drawn at half size.
     */
    private float scale = 1f;
    /**
     * -1 marks that there is no usable previous finger position, so the next move only records a
     * position instead of jumping the window.
     */
    private float lastX;
    private float lastY;

    /**
     * These flags are read only when layoutImage, resizeWindow or onDraw runs, so changing them
     * takes effect at the next layout or redraw.
     */
    boolean guidelines;
    boolean fixedAspectRatio;
    boolean scaleCenter;
    boolean autoZoom;
    /**
     * Sets how many times smaller than its largest size the window may shrink; values below 1 act
     * as 1.
     */
    int maxZoom = 1;

    public CropImageView(Context context) {
        super(context);
        dimPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                resizeWindow(detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /**
     * Centers the picture, shrunk to fit the view; enlarged to fit only with auto zoom or a scale
     * type other than CENTER. The window starts as the largest one that fits.
     */
    private void layoutImage() {
        // Layout needs both a bitmap and a measured size, and whichever arrives last triggers it
        // through setImageBitmap or onSizeChanged.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Example: a 1080x1920 view and a 2160x1080 bitmap give min(0.5, 1.78) = 0.5, so the
        // picture is drawn 1080x540 at (0, 690, 1080, 1230).
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        if (scaleCenter && !autoZoom) {
            scale = Math.min(scale, 1f);
        }
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // The window is reset on every layout, so a size change discards the user's crop.
        window.set(imageRect);
        if (fixedAspectRatio) {
            float side = Math.min(w, h);
            // Continuing the example, side = 540 and the window is inset by 270 horizontally,
            // giving (270, 690, 810, 1230).
            window.inset((w - side) / 2, (h - side) / 2);
        }
    }

    private void resizeWindow(float factor) {
        float maxSide = fixedAspectRatio ? Math.min(imageRect.width(), imageRect.height()) : imageRect.width();
        // Example: maxSide 1080 with maxZoom 4 gives minSide 270.
        float minSide = maxSide / Math.max(1, maxZoom);
        float newWidth = Math.max(minSide, Math.min(maxSide, window.width() * factor));
        // The width's actual ratio after clamping is applied to the height, so the window keeps
        // its proportions unless the height hits the picture's height.
        float f = newWidth / window.width();
        float newHeight = Math.min(imageRect.height(), window.height() * f);
        float cx = window.centerX();
        float cy = window.centerY();
        window.set(cx - newWidth / 2, cy - newHeight / 2, cx + newWidth / 2, cy + newHeight / 2);
        // Resizing about the center can push an edge past the picture, and a zero move pulls the
        // window back inside.
        moveWindow(0, 0);
    }

    private void moveWindow(float dx, float dy) {
        // Each delta is clamped between the gaps to the picture's edges; for example, with the
        // window 10 px right of the picture's left edge, dx = -30 becomes -10.
        dx = Math.max(imageRect.left - window.left, Math.min(imageRect.right - window.right, dx));
        dy = Math.max(imageRect.top - window.top, Math.min(imageRect.bottom - window.bottom, dy));
        window.offset(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The detector sees every event first, and drags are ignored while more than one finger is
        // down or a pinch is running.
        if (event.getPointerCount() > 1 || scaleDetector.isInProgress()) {
            lastX = -1;
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastX >= 0) {
                    moveWindow(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, null);
        // Four strips cover the outside of the window: full-width strips above and below it, then
        // left and right strips between its top and bottom.
        canvas.drawRect(0, 0, getWidth(), window.top, dimPaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, dimPaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, dimPaint);
        canvas.drawRect(window, linePaint);
        if (guidelines) {
            // i = 1 and 2 draw lines at one third and two thirds of the window, splitting it into
            // a 3x3 grid.
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3;
                float y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, linePaint);
                canvas.drawLine(window.left, y, window.right, y, linePaint);
            }
        }
    }

    /**
     * The part of the picture under the window, scaled to width x height when both are above 0.
     */
    public Bitmap getCroppedImage(int width, int height) {
        // Maps view coordinates back to bitmap pixels; for example, a window 100 px right of the
        // picture at scale 0.5 starts at x = 200.
        int x = Math.max(0, Math.round((window.left - imageRect.left) / scale));
        int y = Math.max(0, Math.round((window.top - imageRect.top) / scale));
        // The size is at least 1 px and is cut so that x + w never exceeds the bitmap after
        // rounding.
        int w = Math.min(bitmap.getWidth() - x, Math.max(1, Math.round(window.width() / scale)));
        int h = Math.min(bitmap.getHeight() - y, Math.max(1, Math.round(window.height() / scale)));
        Bitmap cropped = Bitmap.createBitmap(bitmap, x, y, w, h);
        return width > 0 && height > 0 ? Bitmap.createScaledBitmap(cropped, width, height, true) : cropped;
    }
}
