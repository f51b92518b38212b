/*
 * Hosts a pick-one screen that shows either a list of location states or a birth-date picker,
 * depending on the type set before the activity is created. The presenter supplies the state list
 * back through setStateList, along with the date range, the default date and the date formatting.
 * The fragment keeps the on-screen choice until OK is pressed. OK reports the choice with its type
 * to the ResultListener and then closes through the activity's back action, while Cancel only
 * closes. The host calls setType, setResultListener and setSelectState, and setType must come
 * before onActivityCreated to pick a mode.
 */
package com.belsanex.pancard.frm.select;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belsanex.base.ui.BaseFragment;
import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.widget.WrapContentLinearLayoutManager;
import com.belsanex.pancard.R;
import com.belsanex.pancard.model.LocationState;
import com.belsanex.pancard.adapter.LocationStateAdapter;
import com.belsanex.pancard.widget.DatePicker;

import java.util.List;

public class PanCardSelectFragment extends BaseFragment implements View.OnClickListener,
        SelectContract.SelectView {
    /**
     * Assigned only through setPresenter; the instance built in onActivityCreated is not stored
     * here directly.
     */
    private SelectContract.SelectPresenter mPresenter;

    private Activity mActivity;

    /**
     * Stays -1 until setType is called; only 1 and 2 pick a mode, and any other value leaves both
     * widgets as laid out and makes OK report nothing.
     */
    private int mType = -1;

    private TextView mTvTitle;

    private TextView mTvSelectText;

    private RecyclerView mRecycleStateList;

    private DatePicker mDatePicker;

    private TextView mTvOkBtn;

    private TextView mTvCancelBtn;

    private LocationStateAdapter mAdapter;

    /**
     * The item tapped in the list during this display; only this, not mSelectStateStr, is reported
     * when OK is pressed.
     */
    private LocationState mSelectedLocationState;

    /**
     * Preset text from setSelectState, shown when no list item has been tapped yet.
     */
    private String mSelectStateStr;

    private ResultListener mResultListener;

    public interface ResultListener {
        /**
         *
         * @param frmType PanCard Top 页中的 上面的那几个自选项的type
         * @param result  选择的内容
         */
	    void onResult(int frmType, String result);
    }

    @Override
    public BasePresenter2 getPresenter() {
        return getSelectPresenter();
    }

    /**
     * Packs the request parameters under the same keys that SelectPresenterImpl.loadArguments
     * reads back, so the two must stay in sync.
     */
    public static PanCardSelectFragment getFrm(boolean isDebug, String mid, String uid, String token){
        PanCardSelectFragment frm = new PanCardSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isDebug", isDebug);
        bundle.putString("mid", mid);
        bundle.putString("uid", uid);
        bundle.putString("token", token);
        frm.setArguments(bundle);
        return frm;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // The presenter is created only once; its constructor receives this view, and the field is
        // filled only when setPresenter is called.
        if(mPresenter == null){
            new SelectPresenterImpl(this);
        }
        // Arguments must be loaded before a mode is shown, because the state request needs mid,
        // uid and token.
        getSelectPresenter().loadArguments(getArguments());
        // type 1: state list, type 2: birth date picker
        if(mType == 1){
            showStateList();
        }else if(mType == 2) {
            showBirthPicker();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pancard_fragment_top_select, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        setClickListener();
    }

    @Override
    public void onClick(View v) {
        // OK first delivers the result and then closes, so the listener runs before the back
        // action.
        if(v.getId() == R.id.tv_ok){
            setResult();
            hideFrm();
        }else if(v.getId() == R.id.tv_cancel){
            hideFrm();
        }
    }

    @Override
    public void setPresenter(SelectContract.SelectPresenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onDestroy() {
        // Releases the presenter before the fragment's own teardown.
        if(mPresenter != null){
            mPresenter.destroy();
        }
        super.onDestroy();
    }

    public SelectContract.SelectPresenter getSelectPresenter() {
        return mPresenter;
    }


    public void setType(int type) {
        mType = type;
    }

    public void setResultListener(ResultListener listener){
        mResultListener = listener;
    }

    private void initView(View view){
        mTvTitle = view.findViewById(R.id.tv_title);
        mTvSelectText = view.findViewById(R.id.tv_selected_title);
        mRecycleStateList = view.findViewById(R.id.recycle_state_list);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        mRecycleStateList.setLayoutManager(layoutManager);
        mDatePicker = view.findViewById(R.id.date_picker);
        mTvOkBtn = view.findViewById(R.id.tv_ok);
        mTvCancelBtn = view.findViewById(R.id.tv_cancel);
    }

    private void setClickListener(){
        mTvOkBtn.setOnClickListener(this);
        mTvCancelBtn.setOnClickListener(this);
    }

    private void setResult(){
        if(mType == 2){
            setBirthResult();
        }else if(mType == 1){
            setStateResult();
        }
    }

    private void setBirthResult(){
        if(mDatePicker == null || mPresenter == null){
            return ;
        }
        // saveBirthDate also stores the date in the presenter, so reopening the picker preselects
        // it; the listener receives it as dd-MM-yyyy text.
        String birthStr =  mPresenter.saveBirthDate(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDay());
        if(mResultListener != null){
            mResultListener.onResult(mType, birthStr);
        }
    }

    private void setStateResult(){
        // Nothing is reported if no list item was tapped, even when a preset string is displayed.
        if(mSelectedLocationState == null){
            return ;
        }
        if (mResultListener != null){
            mResultListener.onResult(mType, mSelectedLocationState.name);
        }
    }

    private void hideFrm(){
        if(mActivity == null){
            return ;
        }
        // Closing relies on the activity's back handling, so it does nothing before
        // onActivityCreated has stored the activity.
        mActivity.onBackPressed();
    }


    /*--------------------------- state------------------------   */

    private void showStateList(){
        mDatePicker.setVisibility(View.GONE);
        mTvTitle.setText(R.string.state_title);
        if(mSelectedLocationState != null){
            mTvSelectText.setText(mSelectedLocationState.name);
        }else {
            mTvSelectText.setText(mSelectStateStr);
        }
        if(mPresenter != null){
            // The presenter answers through setStateList, either at once from its cached list or
            // later after the network request.
            mPresenter.loadStateList();
        }
    }

    @Override
    public void setStateList(List<LocationState> stateList) {
        // The adapter is built from the first list only; later calls reattach it and ignore the
        // new stateList argument.
        if(mAdapter == null){
            mAdapter = new LocationStateAdapter(mActivity, stateList);
            mAdapter.setOnItemSelectedListener(mOnItemSelectedListener);
        }
        mRecycleStateList.setVisibility(View.VISIBLE);
        mRecycleStateList.setHasFixedSize(true);
        mRecycleStateList.setAdapter(mAdapter);
    }

    public void setSelectState(String state){
        // May be called before the view exists; the string is then kept for showStateList to
        // display.
        if(mTvSelectText != null) {
            mTvSelectText.setText(state);
        }
        mSelectStateStr = state;
        // Drops a tapped selection that no longer matches. For example, after tapping "A",
        // setSelectState("B") clears it while setSelectState("A") keeps it, and empty input always
        // clears it.
        if(TextUtils.isEmpty(state) || (mSelectedLocationState != null && !state.equals(mSelectedLocationState.name))){
            mSelectedLocationState = null;
        }
        if(mAdapter != null){
            mAdapter.setSelectState(state);
        }
    }


    /*-----------------------------birth---------------------------*/
    private void showBirthPicker(){
        mRecycleStateList.setVisibility(View.GONE);
        if(mPresenter == null){
            return ;
        }
        // getMaxDate must run before the getYear, getMonth and getDay calls, because it seeds a
        // default date when none has been saved.
        mDatePicker.setMaxDate(mPresenter.getMaxDate());
        mDatePicker.setMinDate(mPresenter.getMinDate());
        mDatePicker.mYearPicker.setSelected(mPresenter.getYear(), true);
        mDatePicker.mMonthPicker.setSelected(mPresenter.getMonth(), true);
        mDatePicker.mDayPicker.setSelected(mPresenter.getDay(), true);

        mDatePicker.setVisibility(View.VISIBLE);
        mTvTitle.setText(R.string.birth_of_title);
        mDatePicker.setOnDateSelectedListener(mOnDateSelectedListener);
        // Fills the header from the picker's current date so it matches the picker before any
        // change is made.
        String formatDate = mPresenter.formatDate(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDay());
        mTvSelectText.setText(formatDate);
    }

    /**
     * Only updates the header text; the date is stored in the presenter only when OK is pressed.
     */
    private DatePicker.OnDateSelectedListener mOnDateSelectedListener = new DatePicker.OnDateSelectedListener() {
        @Override
        public void onDateSelected(int year, int month, int day) {
            if(mPresenter == null){
                return ;
            }
            String formatDate = mPresenter.formatDate(year, month, day);
            mTvSelectText.setText(formatDate);
        }
    };


    /*--------------------------item select ---------------------------*/
    private LocationStateAdapter.OnItemSelectedListener mOnItemSelectedListener = new LocationStateAdapter.OnItemSelectedListener() {
        @Override
        public void onItemSelected(LocationState locationState) {
            // Null selections are ignored, keeping any previous choice.
            if(locationState == null){
                return ;
            }
            mSelectedLocationState = locationState;
            mTvSelectText.setText(mSelectedLocationState.name);
        }
    };

}
