package com.belsanex.pancard.frm.pic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;

/**
 * Pairs the picture picker presenter with its view.
 */
public interface PanCardPicContract {

    interface PanCardPicPresenter extends BasePresenter2<PanCardPicView> {
        /**
         * Handle result
         * @param requestCode request code
         * @param resultCode result code
         * @param data data
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data);

        /**
         * Open picker
         * @param type type camera,gallery
         * @param activity activity
         */
        void openPicker(int type, Activity activity);
    }

    /**
     * The view gets either a uri that still has to be cropped, or a finished path.
     */
    interface PanCardPicView extends BaseView<PanCardPicPresenter> {
        /**
         * Set picture path result
         */
        void setPicResult(String result);

        /**
         * On got pic
         * @param uri uri
         */
        void onGetPic(Uri uri);
    }
}
