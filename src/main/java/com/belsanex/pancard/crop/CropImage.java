package com.belsanex.pancard.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts the crop screen (CropImageActivity) for a picture and reads its result. The result comes
 * back to the starting activity's onActivityResult with request code
 * {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}: RESULT_OK with the cropped file's uri, or
 * {@link #CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE} with the error.
 */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_GUIDELINES = "crop_guidelines";
    static final String EXTRA_MAX_ZOOM = "crop_max_zoom";
    static final String EXTRA_FIXED_ASPECT = "crop_fixed_aspect";
    static final String EXTRA_SCALE_CENTER = "crop_scale_center";
    static final String EXTRA_AUTO_ZOOM = "crop_auto_zoom";
    static final String EXTRA_OUTPUT_SIZE = "crop_output_size";
    static final String EXTRA_RESULT_URI = "crop_result_uri";
    static final String EXTRA_RESULT_ERROR = "crop_result_error";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The crop screen's result, or null when the intent did not come from it.
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        if (data == null || !(data.hasExtra(EXTRA_RESULT_URI) || data.hasExtra(EXTRA_RESULT_ERROR))) {
            return null;
        }
        return new CropImageView.CropResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    public static final class ActivityBuilder {
        private final Intent options = new Intent();

        ActivityBuilder(Uri source) {
            options.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            options.putExtra(EXTRA_GUIDELINES, guidelines == CropImageView.Guidelines.ON);
            return this;
        }

        /**
         * How far the crop window may shrink: down to 1/zoomLevel of the picture's shorter side.
         */
        public ActivityBuilder setZoomLevel(int zoomLevel) {
            options.putExtra(EXTRA_MAX_ZOOM, zoomLevel);
            return this;
        }

        /**
         * The crop window stays square.
         */
        public ActivityBuilder enableFixedAspectRatio() {
            options.putExtra(EXTRA_FIXED_ASPECT, true);
            return this;
        }

        public ActivityBuilder setCropShape(CropImageView.CropShape cropShape) {
            // rectangle is the only shape
            return this;
        }

        public ActivityBuilder setScaleType(CropImageView.ScaleType scaleType) {
            options.putExtra(EXTRA_SCALE_CENTER, scaleType == CropImageView.ScaleType.CENTER);
            return this;
        }

        /**
         * The cropped picture is scaled to size x size pixels.
         */
        public ActivityBuilder setOutputSize(int size) {
            options.putExtra(EXTRA_OUTPUT_SIZE, size);
            return this;
        }

        /**
         * A picture smaller than the screen is enlarged to fit it.
         */
        public ActivityBuilder enableAutoZoom() {
            options.putExtra(EXTRA_AUTO_ZOOM, true);
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtras(options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }
}
