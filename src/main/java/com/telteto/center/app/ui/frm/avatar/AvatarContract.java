/*
 * Defines both sides of the avatar picker. The view receives either a finished picture path or a
 * picked Uri. The presenter opens the picker and handles activity results.
 */
package com.telteto.center.app.ui.frm.avatar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;

public interface AvatarContract {
    interface AvatarView extends BaseView<AvatarPresenter> {

        void setPicResult(String path, int requestCode);

        void onGetPic(Uri uri);
    }

    interface AvatarPresenter extends BasePresenter2<AvatarView> {

        void attachView(Activity activity, AvatarView view);

        void handleActivityResult(int requestCode, int resultCode, Intent data);

        void openPicker(int requestCode, Activity mActivity);
    }

}
