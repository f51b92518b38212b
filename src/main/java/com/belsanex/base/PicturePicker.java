package com.belsanex.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.belsanex.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera (pick code -1) or picks one from the gallery (any other code).
 * The host activity forwards its activity results to onActivityResult. With crop set, the
 * picture's uri goes to Callback.onPicked so the caller can crop it; otherwise it is copied to a
 * file in the cache dir and its path goes to Callback.onResult with the pick code.
 */
public class PicturePicker {

    public interface Callback {

        void onResult(String path, int requestCode);

        void onPicked(Uri uri);
    }

    private static final int REQUEST_CAMERA = 10011;
    private static final int REQUEST_GALLERY = 10012;

    public Callback listener;

    private final Activity activity;
    private int pickCode;
    private boolean crop;

    public PicturePicker(Activity activity) {
        this.activity = activity;
    }

    public void pick(int requestCode, boolean crop) {
        this.pickCode = requestCode;
        this.crop = crop;
        try {
            if (requestCode == -1) {
                activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                activity.startActivityForResult(intent, REQUEST_GALLERY);
            }
        } catch (Exception e) {
            // no camera or gallery app
            Logger.logException(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY)
                || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output uri the camera returns a small bitmap in the "data" extra.
                Bitmap bitmap = (Bitmap) data.getParcelableExtra("data");
                if (bitmap == null) {
                    return;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                }
                uri = Uri.fromFile(file);
            } else {
                uri = data.getData();
                if (uri == null) {
                    return;
                }
                if (!crop) {
                    try (InputStream in = activity.getContentResolver().openInputStream(uri);
                         OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
            return;
        }
        if (listener == null) {
            return;
        }
        if (crop) {
            listener.onPicked(uri);
        } else {
            listener.onResult(file.getAbsolutePath(), pickCode);
        }
    }
}
