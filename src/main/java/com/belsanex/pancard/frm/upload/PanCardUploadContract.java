/*
 * Defines the contract between the PAN card upload form and its presenter. The view side hands out
 * the text the user typed and carries out display changes: field error hints, the look of the
 * submit button, the loading dialog, the chosen picture, state and birth date, and the result
 * screen. The presenter side takes in the launch arguments, the picker results, focus and
 * input-change events, submit, retry and the back key. Each side is typed by the other, so an
 * implementation of one always works against the matching other.
 */
package com.belsanex.pancard.frm.upload;

import android.os.Bundle;

import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;

public interface PanCardUploadContract {
    /**
     * Typed by the presenter interface below, so the view is handed a presenter with exactly the
     * methods declared there.
     */
    interface PanCardUploadView extends BaseView<PanCardUploadPresenter>{
        //获取用户输入的身份证号码
        String getPanCardId();

        //获取用户输入的名
        String getFirstName();

        //获取用户输入的中间名
        String getMiddleName();

        //获取用户输入的姓
        String getLastName();

        //显示已选择的身份证照片路径
        void showPicPath(String path);

        //显示已选择的状态
        void showLocationState(String state);

        //显示已选择的出生日期
        void showBirthText(String text);

        //显示loading dialog
        void showLoadingDialog();

        //隐藏loading dialog
        void hideLoadingDialog();

        //显示 上传结果frm
        void showResultFrm(int result, int error_code);

        //设置提交btn可提交状态
        void setSubmitBtnEnable();

        //设置提交btn不可提交状态
        void setSubmitBtnUnEnable();

        //显示身份证号码格式错误提示
        void showCardIdErr();

        //隐藏身份证号码格式错误提示
        void hideCardIdErr();

        //显示名格式错误提示
        void showFirstNameErr();

        //隐藏名格式错误提示
        void hideFirstNameErr();

        //显示中间名格式错误
        void showMiddleNameErr();

        //隐藏中间名格式错误
        void hideMiddleNameErr();

        //显示姓格式错误
        void showLastNameErr();

        //隐藏姓格式错误
        void hideLastNameErr();

        //显示身份证未选择提示信息
        void showPanCardPicEmptyErr();

        //显示身份证太大提示信息
        void showPanCardPicLargeErr();

        //隐藏身份证提示信息
        void hidePanCardPicErr();
    }
    /**
     * The presenter never touches widgets itself; each visible change it wants goes through one of
     * the view methods above.
     */
    interface PanCardUploadPresenter extends BasePresenter2<PanCardUploadView>{
        //加载传递过来的参数
        void loadArguments(Bundle bd);

        //设置已选择的身份证照片路径
        void setPicPath(String path);

        //身份证号码输入框焦点更改时调用
        void onCardIdFocusChanged(boolean isFocus);

        //获取提交身份证信息位置
        String getLocationState();

        //设置所选择的提交身份证信息的位置
        void setLocationState(String locationState);

        //输入改变时调用
        void onInputChanged();

        //设置出生日期
        void setBirthText(String text);

        //提交数据
        void submit();

        //点击返回键时调用
        boolean onBackPressed();

        //开始上传
        void retryUpload();
    }
}
