/*
 * Pairs the phone login screen with its presenter. The presenter loads nations and sends the phone
 * code, then answers through View by opening the code screen, showing an error, filling the nation
 * list or bind-phone guide, or closing with success.
 */
package com.belsanex.login.ui.login;

import com.belsanex.base.model.BindPhoneGuide;
import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;
import com.belsanex.login.network.NationModel;

import java.util.List;

public interface LoginContract {

    interface View extends BaseView<Presenter> {

        void closeUiAndOk();

        void openCodeActivity(String nationCode, String phone, String key, String recaptcha);

        void setNationList(List<NationModel.Nation> nations);

        void setPhoneErrMsg(String msg);

        void closeUiAndOkToBindPhone();

        void setBindPhoneGuideInfo(BindPhoneGuide bindPhoneGuide);
    }

    interface Presenter extends BasePresenter2<View> {

        void startLogin(boolean isFromBindPhone, String entrance);

        void sendPhoneCode(String phoneStr);

        boolean isPhoneValid(String phone);

        void selectNation(NationModel.Nation nation);

    }
}
