package com.belsanex.pancard.crop;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Animation for crop window with both bounds and image matrix interpolation.<br>
 * Uses CropOverlayView functions to position the crop window.
 */
final class CropWindowAnimation extends Animation implements Animation.AnimationListener {

    /**
     * The view to apply animation on, used to get/set the matrix to/from the image view.
     */
    private final ImageView imageView;

    /**
     * The overlay view of the crop window to get current crop window rectangle
     * and to apply calculated crop window rectangle during animation.
     */
    private final CropOverlayView cropOverlayView;
    /**
     * The animation crop window start bounding points.
     */
    private final float[] startPoints = new float[8];
    /**
     * The animation crop window end bounding points.
     */
    private final float[] endPoints = new float[8];
    /**
     * The animation crop window start bounds (left, top, right, bottom) to start animation from.
     */
    private final RectF startCropWindow = new RectF();
    /**
     * The animation crop window end bounds (left, top, right, bottom) to end animation at.
     */
    private final RectF endCropWindow = new RectF();
    /**
     * The animation image matrix start values.
     */
    private final float[] startMatrix = new float[9];
    /**
     * The animation image matrix end values to reach by the end of the animation.
     */
    private final float[] endMatrix = new float[9];
    /**
     * Used to save the targeted crop window area during animation.
     */
    private final RectF currentCropWindow = new RectF();
    /**
     * Used to save the targeted crop window bounding points during animation.
     */
    private final float[] currentPoints = new float[8];
    /**
     * Used to save the targeted image matrix during animation.
     */
    private final float[] currentMatrix = new float[9];

    /**
     * @param imageView       The image view to set image matrix on
     * @param cropOverlayView The overlay view to set crop window on
     */
    public CropWindowAnimation(ImageView imageView, CropOverlayView cropOverlayView) {
        // Runs for 300 ms with ease-in/ease-out timing. The listener is this object, so it can
        // detach itself from the image view when finished.
        this.imageView = imageView;
        this.cropOverlayView = cropOverlayView;
        setDuration(300);
        // keep the state of animated image at the end of the animation
        setFillAfter(true);
        setInterpolator(new AccelerateDecelerateInterpolator());
        setAnimationListener(this);
    }

    /**
     * Set the animation start state crop window bounding points and image matrix
     */
    public final void setStartState(float[] boundsPoints, Matrix matrix) {
        // reset() rewinds the animation so one instance can be reused. Call this before
        // setEndState: each call reads the overlay's crop rectangle as it is at that moment.
        reset();
        // record the current (start) state crop window bounding points, matrix and rectangle
        System.arraycopy(boundsPoints, 0, startPoints, 0, 8);
        startCropWindow.set(cropOverlayView.getCropWindowRect());
        matrix.getValues(startMatrix);
    }

    /**
     * Set the animation end state crop window bounding points and image matrix
     */
    public final void setEndState(float[] boundsPoints, Matrix matrix) {
        // record the end state crop window bounding points, matrix and rectangle
        System.arraycopy(boundsPoints, 0, endPoints, 0, 8);
        // The end rectangle is read from the overlay now, so the overlay must already hold the
        // target window when this is called.
        endCropWindow.set(cropOverlayView.getCropWindowRect());
        matrix.getValues(endMatrix);
    }

    /**
     * Animate the crop window and image matrix by interpolating current values.
     */
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        // interpolate the crop window from it's start state to it's end state
        currentCropWindow.left = startCropWindow.left + (endCropWindow.left - startCropWindow.left) * interpolatedTime;
        // Each edge is blended linearly in eased time. For example, start left 10, end left 50 and
        // interpolatedTime 0.25 give 10 + 40 × 0.25 = 20.
        currentCropWindow.top = startCropWindow.top + (endCropWindow.top - startCropWindow.top) * interpolatedTime;
        currentCropWindow.right = startCropWindow.right + (endCropWindow.right - startCropWindow.right) * interpolatedTime;
        currentCropWindow.bottom = startCropWindow.bottom + (endCropWindow.bottom - startCropWindow.bottom) * interpolatedTime;
        cropOverlayView.setCropWindowRect(currentCropWindow);
        // interpolate the crop window's bounding points from it's start state to it's end state
        for (int i = 0; i < currentPoints.length; i++) {
            // The same blend is applied to each of the 8 bounding-point values.
            currentPoints[i] = startPoints[i] + (endPoints[i] - startPoints[i]) * interpolatedTime;
        }
        cropOverlayView.setBounds(currentPoints, imageView.getWidth(), imageView.getHeight());
        // interpolate the image matrix from it's start state to it's end state
        for (int i = 0; i < currentMatrix.length; i++) {
            // All nine matrix entries are blended element by element.
            currentMatrix[i] = startMatrix[i] + (endMatrix[i] - startMatrix[i]) * interpolatedTime;
        }
        Matrix m = imageView.getImageMatrix();
        m.setValues(currentMatrix);
        imageView.setImageMatrix(m);
        // Both views are invalidated because their state was changed directly, not through the
        // Transformation.
        imageView.invalidate();
        cropOverlayView.invalidate();
    }

    /**
     * Clear the animation on end.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        // The values written by the last frame stay in the views; this only detaches the
        // animation.
        imageView.clearAnimation();
    }

    /**
     * No start or repeat handling is needed.
     */
    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
