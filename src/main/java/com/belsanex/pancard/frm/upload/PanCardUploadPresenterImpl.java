/*
 * Validates the PAN-card form held by the view, keeps the state, birth text and picture path it is
 * given, and sends the upload once everything passes. Each setter stores its value, shows it, and
 * reruns onInputChanged, which enables submit only when the card number matches and the required
 * fields are filled. submit then repeats stricter checks with error messages before calling
 * upload. loadArguments should run first, because the mid, uid and token it reads go into the
 * request.
 */
package com.belsanex.pancard.frm.upload;

import android.os.Bundle;
import android.text.TextUtils;

import com.belsanex.base.ImageCompressor;
import com.belsanex.base.ui.BasePresenter;
import com.belsanex.pancard.PanCardUploadListener;
import com.belsanex.pancard.api.PanCardApi;
import com.belsanex.pancard.api.PanCardResponse;
import com.belsanex.pancard.frm.result.PanCardResultFragment;
import com.belsanex.pancard.manager.PanCardManager;
import com.belsanex.pancard.stats.PanCardTracker;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Checks the PAN-card form and uploads it. A PAN number is five capital letters, four digits and
 * a capital letter; first and last name are required, the middle name may be empty, names are
 * letters and spaces; state, birth date and a picture (not empty, not over the size limit) must
 * be chosen. While the upload runs a progress dialog shows and back is eaten; the result page
 * then shows the outcome and the upload listener (PanCardManager) hears it.
 */
public final class PanCardUploadPresenterImpl extends BasePresenter<PanCardUploadContract.PanCardUploadView>
        implements PanCardUploadContract.PanCardUploadPresenter {

    /**
     * matches() requires the whole input to fit, so a number with extra characters or lowercase
     * letters fails.
     */
    private static final Pattern CARD_ID = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    /**
     * At least one character is required, so an empty first or last name fails submit's check.
     */
    private static final Pattern NAME = Pattern.compile("[A-Za-z ]+");
    /**
     * Status codes that count as success for the listener, like 1, even though the result page
     * shows success only for 1.
     */
    private static final int CODE_REVIEW = 4001;
    private static final int CODE_ACCEPT = 4002;

    /**
     * These four are filled by loadArguments; missing keys become empty strings, and a null bundle
     * leaves them null.
     */
    private boolean debug;
    private String uid;
    private String mid;
    private String token;

    private String picPath;
    private String locationState;
    private String birthText;
    /**
     * True from upload until onResult; it makes submit return early and makes back presses count
     * as handled.
     */
    private boolean uploading;

    public PanCardUploadPresenterImpl(PanCardUploadContract.PanCardUploadView view) {
        super(view);
    }

    @Override
    public void loadArguments(Bundle bd) {
        if (bd == null) {
            return;
        }
        debug = bd.getBoolean("isDebug", false);
        uid = bd.getString("uid", "");
        mid = bd.getString("mid", "");
        token = bd.getString("token", "");
    }

    @Override
    public void setPicPath(String path) {
        picPath = path;
        if (view != null) {
            view.showPicPath(path);
            view.hidePanCardPicErr();
        }
        onInputChanged();
    }

    @Override
    public void onCardIdFocusChanged(boolean isFocus) {
        // Checks only when focus leaves the field, and an empty field gets no error.
        if (view == null || isFocus) {
            return;
        }
        String id = view.getPanCardId();
        if (!id.isEmpty() && !CARD_ID.matcher(id).matches()) {
            view.showCardIdErr();
        }
    }

    @Override
    public String getLocationState() {
        return locationState == null ? "" : locationState;
    }

    @Override
    public void setLocationState(String state) {
        locationState = state;
        if (view != null) {
            view.showLocationState(state);
        }
        onInputChanged();
    }

    @Override
    public void onInputChanged() {
        if (view == null) {
            return;
        }
        String id = view.getPanCardId();
        // The error state changes only once ten characters (the pattern's length) are typed, so a
        // partly typed number is not flagged.
        if (id.length() >= 10) {
            if (CARD_ID.matcher(id).matches()) {
                view.hideCardIdErr();
            } else {
                view.showCardIdErr();
            }
        }
        // Names only need to be non-empty here, and the middle name is not required; the letter
        // checks run in submit.
        boolean complete = CARD_ID.matcher(id).matches()
                && !view.getFirstName().isEmpty() && !view.getLastName().isEmpty()
                && !TextUtils.isEmpty(locationState) && !TextUtils.isEmpty(birthText)
                && !TextUtils.isEmpty(picPath);
        if (complete) {
            view.setSubmitBtnEnable();
        } else {
            view.setSubmitBtnUnEnable();
        }
    }

    @Override
    public void setBirthText(String text) {
        birthText = text;
        if (view != null) {
            view.showBirthText(text);
        }
        onInputChanged();
    }

    @Override
    public void submit() {
        if (view == null || uploading) {
            return;
        }
        boolean ok = true;
        // Every check runs even after one fails, so all bad fields show their errors at once.
        if (!CARD_ID.matcher(view.getPanCardId()).matches()) {
            view.showCardIdErr();
            ok = false;
        }
        if (!NAME.matcher(view.getFirstName()).matches()) {
            view.showFirstNameErr();
            ok = false;
        }
        String middle = view.getMiddleName();
        if (!middle.isEmpty() && !NAME.matcher(middle).matches()) {
            view.showMiddleNameErr();
            ok = false;
        }
        if (!NAME.matcher(view.getLastName()).matches()) {
            view.showLastNameErr();
            ok = false;
        }
        // A missing or empty file is reported before an oversized one, and the picture error is
        // hidden only when both checks pass.
        if (TextUtils.isEmpty(picPath) || ImageCompressor.isEmptyFile(picPath)) {
            view.showPanCardPicEmptyErr();
            ok = false;
        } else if (ImageCompressor.isOversize(picPath)) {
            view.showPanCardPicLargeErr();
            ok = false;
        } else {
            view.hidePanCardPicErr();
        }
        // A missing state or birth date stops the submit without any message here; onInputChanged
        // keeps the button disabled in that case.
        if (!ok || TextUtils.isEmpty(locationState) || TextUtils.isEmpty(birthText)) {
            return;
        }
        upload();
    }

    private void upload() {
        Map<String, String> fields = new HashMap<>();
        fields.put("mid", mid);
        fields.put("uid", uid);
        fields.put("token", token);
        fields.put("card_id", view.getPanCardId());
        fields.put("first_name", view.getFirstName());
        // The middle name is sent even when empty.
        fields.put("middle_name", view.getMiddleName());
        fields.put("last_name", view.getLastName());
        fields.put("state", locationState);
        fields.put("birth", birthText);
        // Set before the request goes out, so a second tap during the call returns early in
        // submit.
        uploading = true;
        view.showLoadingDialog();
        PanCardApi.upload(debug, fields, picPath, new ResponseCallback<PanCardResponse>() {
            @Override
            public void onResponseSuccess(PanCardResponse response, Object tag, boolean isFromCache) {
                if (response == null) {
                    // A null response and a failure both become code -1, which neither the result
                    // page nor the listener treats as success.
                    onResult(-1, null);
                } else {
                    onResult(response.status, response.msg);
                }
            }

            @Override
            public void onResponseFailure(Exception e, Object tag) {
                onResult(-1, e == null ? null : e.getMessage());
            }
        }).sendRequest();
    }

    private void onResult(int code, String msg) {
        // Cleared first so a retry from the result page can submit again; the tracker records the
        // code even when the view is gone.
        uploading = false;
        PanCardTracker.onUploadResult(code);
        if (view != null) {
            view.hideLoadingDialog();
            // Example: code 4001 shows the FAIL page, yet the listener below gets onSuccess(4001).
            view.showResultFrm(code == 1 ? PanCardResultFragment.SUC : PanCardResultFragment.FAIL, code);
        }
        // The listener is read when the result arrives; without one, the result is only shown and
        // tracked.
        PanCardUploadListener listener = PanCardManager.getInstance().listener;
        if (listener == null) {
            return;
        }
        if (code == 1 || code == CODE_REVIEW || code == CODE_ACCEPT) {
            listener.onSuccess(code);
        } else {
            listener.onFail(code, msg);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the press as handled, so back is swallowed only while an upload
        // runs.
        return uploading;
    }

    @Override
    public void retryUpload() {
        // Retry reruns the full validation with the fields' current values instead of resending
        // the last request.
        submit();
    }
}
