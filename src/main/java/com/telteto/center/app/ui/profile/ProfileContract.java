/*
 * Pairs the profile screen with its presenter: the presenter pushes user data into View, and View
 * passes login, avatar upload, gender change and user-info refresh or fetch requests to Presenter.
 */
package com.telteto.center.app.ui.profile;

import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;

public interface ProfileContract {

    interface View extends BaseView<Presenter> {
        void loadAvatar(String path);

        void setGender(String gender, boolean isFromUser);

        void setName(String name);

        void setBindPHoneVisible(boolean visible);

        void userLogout();
    }

    interface Presenter extends BasePresenter2<View> {
        void login();

        void uploadAvatar(String path, int source);

        void updateGender(String result);

        void refreshUserInfo();

        void fetchUserInfo();

    }

}
