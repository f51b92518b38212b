/*
 * The crop screen. It reads the crop options from the intent extras that CropImage sets and
 * applies them to a CropImageView. It decodes the source picture at a reduced size, and returns a
 * cropped JPEG's file uri or an error to the caller. Cancel finishes with no result set, which
 * Android reports as RESULT_CANCELED. Any failure to load or write goes through finishWithError.
 */
package com.belsanex.pancard.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telteto.center.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen CropImage starts: the picture in a CropImageView with Cancel and Crop buttons.
 * Crop writes the window's part of the picture to a JPEG in the cache dir and returns its uri.
 */
public class CropImageActivity extends Activity {

    /**
     * Limits the decoded picture's longer side, which keeps the bitmap's memory bounded.
     */
    private static final int MAX_SOURCE_SIDE = 2048;

    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        cropView = new CropImageView(this);
        // Each option falls back when its extra is missing: no guidelines, maxZoom 1, free aspect,
        // no centering, no auto zoom.
        cropView.guidelines = intent.getBooleanExtra(CropImage.EXTRA_GUIDELINES, false);
        cropView.maxZoom = intent.getIntExtra(CropImage.EXTRA_MAX_ZOOM, 1);
        cropView.fixedAspectRatio = intent.getBooleanExtra(CropImage.EXTRA_FIXED_ASPECT, false);
        cropView.scaleCenter = intent.getBooleanExtra(CropImage.EXTRA_SCALE_CENTER, false);
        cropView.autoZoom = intent.getBooleanExtra(CropImage.EXTRA_AUTO_ZOOM, false);

        Button cancel = new Button(this);
        cancel.setText(R.string.base_dialog_cancel);
        cancel.setOnClickListener(v -> finish());
        Button crop = new Button(this);
        crop.setText(R.string.crop_done);
        crop.setOnClickListener(v -> crop());
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.END);
        buttons.addView(cancel);
        buttons.addView(crop);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 makes the crop view take all the space above the buttons.
        root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(buttons);
        setContentView(root);

        try {
            cropView.setImageBitmap(load((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE)));
        } catch (Exception e) {
            // If loading fails, the screen closes at once with the error result.
            finishWithError(e);
        }
    }

    /**
     * Decodes the picture, halving its size until its longer side is at most MAX_SOURCE_SIDE.
     */
    private Bitmap load(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's width and height, without allocating pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. For example, with 5000x3000: 5000 is
        // over 2048, 5000/2=2500 is over, and 5000/4=1250 fits, so inSampleSize is 4 and the
        // decode is about 1250x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SOURCE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        // The stream is opened again because the bounds pass consumed the first one.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            // decodeStream returns null for data it cannot decode, and that is turned into an
            // error.
            if (bitmap == null) {
                throw new IllegalArgumentException("not a picture: " + uri);
            }
            return bitmap;
        }
    }

    private void crop() {
        // The same value is used for width and height, so the output is square.
        int size = getIntent().getIntExtra(CropImage.EXTRA_OUTPUT_SIZE, 0);
        // A timestamp in the name gives each crop its own file in the cache dir.
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            cropView.getCroppedImage(size, size).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        // The caller reads the uri back through CropImage.getActivityResult.
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(file)));
        finish();
    }

    private void finishWithError(Exception e) {
        // The exception travels as a Serializable extra, and getActivityResult casts it back to
        // Exception.
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_RESULT_ERROR, e));
        finish();
    }
}
