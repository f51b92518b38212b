/*
 * Implements the upload form screen and forwards the user's input to its presenter. Views are
 * bound in onViewCreated, then onActivityCreated stores the host activity, builds the presenter
 * and hands it the fragment arguments, so widgets exist before the presenter can drive them. Taps,
 * focus changes and text edits call into the presenter, which calls back through the view methods
 * to toggle error hints, restyle the submit button, show the loading dialog or open the result
 * screen. The state, birth date and picture pickers, and the result screen, are opened by the
 * host, and only when it is a PanCardUploadActivity; the public set* and retryUpload methods
 * forward their values to the presenter.
 */
package com.belsanex.pancard.frm.upload;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.belsanex.base.ui.BaseFragment;
import com.belsanex.base.util.SimpleTextWatcher;
import com.belsanex.pancard.PanCardUploadActivity;
import com.belsanex.pancard.R;
import com.belsanex.pancard.widget.CardIdMaskTransformation;

public class PanCardUploadFragment extends BaseFragment implements View.OnClickListener, PanCardUploadContract.PanCardUploadView {

    private ImageView mBtnBack;//返回键

    /**
     * The text is masked by CardIdMaskTransformation, so the screen can differ from what
     * getPanCardId returns.
     */
    private EditText mEditCardId;//身份证号码
    private TextView mTxCardIdErr;//身份证号码不合法提示

    private EditText mEditFirstName; //First name
    private TextView mTxFirstNameErr;//first name为空提示

    private EditText mEditMiddleName; // Middle name
    private TextView mTxMiddleNameErr;//middle name 为空提示

    private EditText mEditLastName; // Last Name
    private TextView mTxLastNameErr;//last name为空提示

    private RelativeLayout mRvSelectState;//选择提交身份证信息的state
    private TextView mTvState;//显示已选择的state

    private RelativeLayout mRvSelectBirth; //选择出世日期
    private TextView mTvBirth;//显示出世日期

    private LinearLayout mLvSelectPic;//选择身份证照片
    private TextView mTvPicPath;//显示身份证照片名称
    private TextView mTvPicErr; //身份证照片为空提示

    /**
     * A TextView used as a button; its enabled or disabled look is set only through its background
     * and text colour.
     */
    private TextView mSubmitBtn;

    /**
     * Set in onActivityCreated; until then the error, dialog and picker methods return early,
     * because they need it as a Context or host.
     */
    private Activity mActivity;

    /**
     * Stays null until the presenter is registered through setPresenter; every forwarding call
     * checks it first.
     */
    private PanCardUploadContract.PanCardUploadPresenter mPresenter;

    /**
     * Created on first showLoadingDialog and reused; cleared in onDestroy.
     */
    private UploadProgressDialog mUploadDialog;

    /**
     * Packs the four values into the arguments Bundle under the keys isDebug, uid, mid and token;
     * onActivityCreated hands that Bundle to the presenter, so these keys must match what
     * loadArguments reads.
     */
    public static PanCardUploadFragment getFrm(String mid, boolean isDebug, String project_token, String uid){
        PanCardUploadFragment frm = new PanCardUploadFragment();
        Bundle bd = new Bundle();
        bd.putBoolean("isDebug", isDebug);
        bd.putString("uid", uid);
        bd.putString("mid", mid);
        bd.putString("token", project_token);
        frm.setArguments(bd);
        return frm;
    }

    public PanCardUploadFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frm_pan_card_upload, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setOnClickListener();
    }

    /**
     * Runs after onViewCreated, so every widget is bound before the presenter can call back into
     * the view.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stored before the presenter is built, because the presenter may call error or dialog
        // methods that return early while this is null.
        mActivity = getActivity();
        // The result is not kept here; mPresenter is set only if this constructor calls
        // setPresenter back, and otherwise the arguments are not loaded.
        new PanCardUploadPresenterImpl(this);
        if(mPresenter != null){
            mPresenter.loadArguments(this.getArguments());
        }
    }

    private void initView(@NonNull View view){
        mBtnBack = view.findViewById(R.id.frm_pan_card_btn_back);

        mEditCardId = view.findViewById(R.id.frm_pan_card_edit_card_id);
        mTxCardIdErr = view.findViewById(R.id.frm_pan_card_tx_card_id_err);

        mEditFirstName = view.findViewById(R.id.frm_pan_card_edit_first_name);
        mTxFirstNameErr = view.findViewById(R.id.frm_pan_card_tx_first_name_err);

        mEditMiddleName = view.findViewById(R.id.frm_pan_card_edit_middle_name);
        mTxMiddleNameErr = view.findViewById(R.id.frm_pan_card_tx_middle_name_err);

        mEditLastName = view.findViewById(R.id.frm_pan_card_edit_last_name);
        mTxLastNameErr = view.findViewById(R.id.frm_pan_card_tx_last_name_err);

        mRvSelectState = view.findViewById(R.id.frm_pan_card_rv_state_choice);
        mTvState = view.findViewById(R.id.frm_pan_card_tv_state);

        mRvSelectBirth = view.findViewById(R.id.frm_pan_card_rv_birth_choice);
        mTvBirth = view.findViewById(R.id.frm_pan_card_tv_birth);

        mLvSelectPic = view.findViewById(R.id.frm_pan_card_lv_upload_pic);
        mTvPicPath = view.findViewById(R.id.frm_pan_card_tv_pic);
        mTvPicErr = view.findViewById(R.id.frm_pan_card_tx_pic_err);

        mSubmitBtn = view.findViewById(R.id.frm_pan_card_tx_submit_btn);
    }

    private void setOnClickListener(){
        mBtnBack.setOnClickListener(this);
        mRvSelectState.setOnClickListener(this);
        mRvSelectBirth.setOnClickListener(this);
        mLvSelectPic.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
        // Only changes how the digits are displayed; getText still returns the real characters.
        mEditCardId.setTransformationMethod(new CardIdMaskTransformation());

        mEditCardId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus events forwarded before the presenter exists are dropped.
                if(mPresenter != null){
                    mPresenter.onCardIdFocusChanged(hasFocus);
                }
            }
        });

        mEditCardId.addTextChangedListener(mCardIdEditWatcher);

        mEditFirstName.addTextChangedListener(mFirstNameEditWatcher);

        mEditMiddleName.addTextChangedListener(mMiddleNameEditWatcher);

        mEditLastName.addTextChangedListener(mLastNameEditWatcher);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; ids that are not listed are ignored.
        if(v.getId() == R.id.frm_pan_card_btn_back){
            if(mActivity != null){
                // Goes through the activity so its back handling, which may call this fragment's
                // onBackPressed, runs as for the hardware key.
                mActivity.onBackPressed();
            }
        }else if( v.getId() == R.id.frm_pan_card_rv_state_choice){
            showStateChoice();
        }else if(v.getId() == R.id.frm_pan_card_rv_birth_choice){
            showBirthChoice();
        }else if(v.getId() == R.id.frm_pan_card_lv_upload_pic){
            showPicChoice();
        }else if(v.getId() == R.id.frm_pan_card_tx_submit_btn){
            if(mPresenter != null){
                // Called whether or not the button currently has its enabled look, so the
                // presenter alone decides whether to go ahead.
                mPresenter.submit();
            }
        }
    }

    @Override
    public String getPanCardId() {
        // Trimmed, so "  ABC " comes back as "ABC"; the card id watcher below reads the untrimmed
        // text instead.
        return mEditCardId.getText().toString().trim();
    }

    @Override
    public String getFirstName() {
        return mEditFirstName.getText().toString().trim();
    }

    @Override
    public String getMiddleName() {
        return mEditMiddleName.getText().toString().trim();
    }

    @Override
    public String getLastName() {
        return mEditLastName.getText().toString().trim();
    }

    @Override
    public void setPresenter(PanCardUploadContract.PanCardUploadPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public PanCardUploadContract.PanCardUploadPresenter getPresenter() {
        return mPresenter;
    }

    /**
     * Changes only background and text colour, not View.setEnabled; mActivity must be set, as
     * ContextCompat.getColor needs a Context.
     */
    @Override
    public void setSubmitBtnEnable() {
        mSubmitBtn.setBackgroundResource(R.drawable.corners_solid_main_color_btn);
        mSubmitBtn.setTextColor(ContextCompat.getColor(mActivity, R.color.color_ffffff));
    }

    @Override
    public void setSubmitBtnUnEnable() {
        mSubmitBtn.setBackgroundResource(R.drawable.corners_022658_btn);
        mSubmitBtn.setTextColor(ContextCompat.getColor(mActivity, R.color.color_4e627a));
    }

    /**
     * Public and outside the view contract; passes the chosen picture path to the presenter and is
     * ignored while no presenter exists.
     */
    public void setPicPath(String path){
        if(mPresenter != null){
            mPresenter.setPicPath(path);
        }
    }

    @Override
    public void showPicPath(String path) {
        mTvPicPath.setText(path);
    }

    public void setLocationState(String state){
        if(mPresenter != null){
            mPresenter.setLocationState(state);
        }
    }

    /**
     * Returns an empty string rather than null while no presenter exists.
     */
    public String getLocationState(){
        if(mPresenter != null){
            return mPresenter.getLocationState();
        }
        return "";
    }

    @Override
    public void showLocationState(String state) {
        mTvState.setText(state);
    }

    public void setBirthText(String text){
        if(mPresenter != null){
            mPresenter.setBirthText(text);
        }
    }

    @Override
    public void showBirthText(String text) {
        mTvBirth.setText(text);
    }


    /**
     * Without an activity the dialog cannot be built, so the call does nothing.
     */
    @Override
    public void showLoadingDialog() {
        if(mActivity == null){
            return;
        }
        // Only one dialog is ever created per fragment instance, so repeated calls re-show the
        // same dialog.
        if(mUploadDialog == null){
            mUploadDialog = new UploadProgressDialog(mActivity);
        }
        mUploadDialog.show();
    }

    @Override
    public void hideLoadingDialog() {
        if(mUploadDialog != null){
            mUploadDialog.dismiss();
        }
    }

    /**
     * The presenter's answer is returned unchanged; the base class decides only while no presenter
     * exists.
     */
    @Override
    public boolean onBackPressed() {
        if(mPresenter != null){
            return mPresenter.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    public void showResultFrm(int result, int error_code) {
        if(mActivity == null){
            return;
        }
        // For any other host the result is silently not shown.
        if(mActivity instanceof PanCardUploadActivity){
            ((PanCardUploadActivity) mActivity).showResultFrm(result, error_code);
        }
    }

    /**
     * The error border needs mActivity as a Context, hence the early return.
     */
    @Override
    public void showCardIdErr() {
        if(mActivity == null){
            return;
        }
        mTxCardIdErr.setVisibility(View.VISIBLE);
        mEditCardId.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_255070_text_field));
    }

    @Override
    public void hideCardIdErr() {
        if(mActivity == null){
            return;
        }
        // INVISIBLE rather than GONE keeps the hint's space, so the fields below do not shift when
        // errors toggle.
        mTxCardIdErr.setVisibility(View.INVISIBLE);
        mEditCardId.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_051735_solid_text_field));
    }

    @Override
    public void showFirstNameErr() {
        if(mActivity == null){
            return;
        }
        mTxFirstNameErr.setVisibility(View.VISIBLE);
        mEditFirstName.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_255070_text_field));
    }

    @Override
    public void hideFirstNameErr() {
        if(mActivity == null){
            return;
        }
        mTxFirstNameErr.setVisibility(View.INVISIBLE);
        mEditFirstName.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_051735_solid_text_field));
    }

    @Override
    public void showMiddleNameErr() {
        if(mActivity == null){
            return;
        }
        mTxMiddleNameErr.setVisibility(View.VISIBLE);
        mEditMiddleName.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_255070_text_field));
    }

    @Override
    public void hideMiddleNameErr() {
        if(mActivity == null){
            return;
        }
        mTxMiddleNameErr.setVisibility(View.INVISIBLE);
        mEditMiddleName.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_051735_solid_text_field));
    }

    @Override
    public void showLastNameErr() {
        if(mActivity == null){
            return;
        }
        mTxLastNameErr.setVisibility(View.VISIBLE);
        mEditLastName.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_255070_text_field));
    }

    @Override
    public void hideLastNameErr() {
        if(mActivity == null){
            return;
        }
        mTxLastNameErr.setVisibility(View.INVISIBLE);
        mEditLastName.setBackgroundDrawable(ContextCompat.getDrawable(mActivity, R.drawable.corners_stroke_051735_solid_text_field));
    }

    /**
     * One TextView serves both picture errors, so whichever show call came last sets the message;
     * no Context is needed, so no activity check.
     */
    @Override
    public void showPanCardPicEmptyErr() {
        mTvPicErr.setText(R.string.text_you_should_have_choice);
        mTvPicErr.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPanCardPicLargeErr() {
        mTvPicErr.setText(R.string.text_pic_is_too_large);
        mTvPicErr.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePanCardPicErr() {
        mTvPicErr.setVisibility(View.INVISIBLE);
    }

    /**
     * Public entry point outside the view contract, forwarding a retry request to the presenter.
     */
    public void retryUpload(){
        if(mPresenter != null){
            mPresenter.retryUpload();
        }
    }

    /**
     * The three picker helpers ask the host activity to show a chooser; a host of another type
     * ignores the tap.
     */
    private void showStateChoice(){
        if(mActivity == null){
            return;
        }
        if(mActivity instanceof PanCardUploadActivity){
            ((PanCardUploadActivity) mActivity).showStateChoiceFrm();
        }
    }

    private void showBirthChoice(){
        if(mActivity == null){
            return;
        }
        if(mActivity instanceof PanCardUploadActivity){
            ((PanCardUploadActivity) mActivity).showBirthChoiceFrm();
        }
    }

    private void showPicChoice(){
        if(mActivity == null){
            return;
        }
        if(mActivity instanceof PanCardUploadActivity){
            ((PanCardUploadActivity) mActivity).showPicChoiceFrm();
        }
    }

    /**
     * Fields are built when the fragment is constructed, so they exist before setOnClickListener
     * adds them.
     */
    private SimpleTextWatcher mCardIdEditWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            if(mPresenter != null){
                // Notified before the error hint is touched, the reverse order of the name
                // watchers.
                mPresenter.onInputChanged();
            }
            String input = mEditCardId.getText().toString();

            // Hides the error only while the raw text is shorter than ten characters: typing a
            // ninth character hides it, while at ten or more the hint stays as it was.
            if(input.length() < 10){
                hideCardIdErr();
            }

        }
    };

    private SimpleTextWatcher mFirstNameEditWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The hint is cleared first, so any error the presenter shows from onInputChanged
            // stays visible.
            hideFirstNameErr();
            if(mPresenter != null){
                mPresenter.onInputChanged();
            }
        }
    };

    private SimpleTextWatcher mMiddleNameEditWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            hideMiddleNameErr();
            if(mPresenter != null){
                mPresenter.onInputChanged();
            }
        }
    };

    private SimpleTextWatcher mLastNameEditWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            hideLastNameErr();
            if(mPresenter != null){
                mPresenter.onInputChanged();
            }
        }
    };

    /**
     * Detaches the watchers so no more edits reach the presenter, and dismisses and drops the
     * dialog so a later showLoadingDialog would build a new one.
     */
    @Override
    public void onDestroy() {
        mEditCardId.removeTextChangedListener(mCardIdEditWatcher);
        mEditFirstName.removeTextChangedListener(mFirstNameEditWatcher);
        mEditMiddleName.removeTextChangedListener(mMiddleNameEditWatcher);
        mEditLastName.removeTextChangedListener(mLastNameEditWatcher);
        if(mUploadDialog != null){
            mUploadDialog.dismiss();
            mUploadDialog = null;
        }
        super.onDestroy();
    }
}
