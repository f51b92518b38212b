/*
 * Links the picture fragment to a PicturePicker created on first use and to the crop activity's
 * result. Picker callbacks go straight to the view: a picked Uri goes to onGetPic, and a result
 * string goes to setPicResult. A successful crop is turned into a file path and compressed inside
 * TaskRunner tasks. The compressed path is then delivered through setPicResult, and crop errors
 * are only logged. release clears the held activity, which is taken back from the fragment if a
 * crop result arrives later.
 */
package com.belsanex.pancard.frm.pic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belsanex.base.ImageCompressor;
import com.belsanex.base.PicturePicker;
import com.belsanex.base.ui.BasePresenter;
import com.belsanex.base.util.FileUtil;
import com.belsanex.base.util.Logger;
import com.belsanex.pancard.crop.CropImage;
import com.belsanex.pancard.crop.CropImageView;
import com.ixnobex.library.base.util.thread.TaskRunner;

public final class PanCardPicPresenterImpl extends BasePresenter<PanCardPicContract.PanCardPicView>
        implements PanCardPicContract.PanCardPicPresenter {

    private PicturePicker imagePicker;
    private PicturePicker.Callback pickerCallback;
    Activity activity;

    public PanCardPicPresenterImpl(Activity act, PanCardPicContract.PanCardPicView v) {
        super(v);
        activity = act;
        // Both callbacks check the view first, so a result that arrives after the view is gone is
        // dropped.
        pickerCallback = new PicturePicker.Callback() {
            @Override
            public void onPicked(Uri uri) {
                if (view != null) {
                    view.onGetPic(uri);
                }
            }

            @Override
            public void onResult(String uri, int type) {
                if (view != null) {
                    view.setPicResult(uri);
                }
            }
        };
    }

    @Override
    public void release() {
        activity = null;
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is offered to the picker first, whatever its request code. Only after that
        // is it checked for the crop request code.
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (result == null) {
                return;
            }
            if (resultCode == Activity.RESULT_OK) {
                if (view == null) {
                    return;
                }
                if (activity == null) {
                    // After release the activity is null, so it is taken from the view. This cast
                    // needs the view to be a PanCardPicFragment.
                    activity = ((PanCardPicFragment) view).getActivity();
                }
                // The path is resolved before any task runs. Compression happens in the task given
                // with 1, and a null path or a cleared activity ends it with no result.
                final String imagePath = FileUtil.getPathFromUri(activity, result.uri);
                TaskRunner.execute(1, new Runnable() {
                    @Override
                    public void run() {
                        if (imagePath == null || activity == null) {
                            return;
                        }
                        final String compressedPath = ImageCompressor.compressImage(imagePath, activity);
                        // The compressed path is delivered in a second task given with 2. An empty
                        // or null path, or a view gone meanwhile, ends without calling
                        // setPicResult.
                        TaskRunner.execute(2, new Runnable() {
                            @Override
                            public void run() {
                                if (view == null || TextUtils.isEmpty(compressedPath)) {
                                    return;
                                }
                                view.setPicResult(compressedPath);
                            }
                        });
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error only logs; the view is not told.
                Logger.e("PanCardPicPresenter", "Cropping failed: " + result.error);
            }
        }
    }

    @Override
    public void openPicker(int type, Activity activity) {
        // The picker is created once, with the activity from the first call, and reused for every
        // later type. A null activity on that first call makes the tap do nothing.
        if (imagePicker == null) {
            if (activity == null) {
                return;
            }
            imagePicker = new PicturePicker(activity);
            imagePicker.listener = pickerCallback;
        }
        imagePicker.pick(type, true);
    }
}
