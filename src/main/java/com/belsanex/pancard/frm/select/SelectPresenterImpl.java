/*
 * Supplies data for the selection screen: it reads request parameters from the fragment arguments,
 * fetches and caches the state list over the network, and holds the birth date shown and saved in
 * the date picker. The allowed range runs from January 1 a hundred years back to the same day
 * eighteen years back. getMaxDate seeds a default date one year before that upper limit. Dates are
 * stored with 1-based months and rendered as dd-MM-yyyy.
 */
package com.belsanex.pancard.frm.select;

import android.os.Bundle;
import android.text.TextUtils;

import com.belsanex.base.ui.BasePresenter;
import com.belsanex.base.util.Logger;
import com.belsanex.pancard.model.LocationState;
import com.belsanex.pancard.net.StateListApi;
import com.belsanex.pancard.net.StateListResponse;
import com.ixnobex.feature.network.okhttp.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class SelectPresenterImpl extends BasePresenter<SelectContract.SelectView>
        implements SelectContract.SelectPresenter {

    private String mid;
    private String uid;
    private String token;
    private boolean debug;

    private int year;
    private int month;
    private int day;

    List<LocationState> states;

    public SelectPresenterImpl(SelectContract.SelectView view) {
        super(view);
    }

    @Override
    public void loadArguments(Bundle arguments) {
        if(arguments == null){
            return ;
        }
        // Missing keys become empty strings; an empty mid later stops loadStateList from sending
        // any request.
        mid = arguments.getString("mid", "");
        uid = arguments.getString("uid", "");
        token = arguments.getString("token", "");
        debug = arguments.getBoolean("isDebug", false);
    }

    @Override
    public long getMaxDate() {
        Calendar calendar = Calendar.getInstance();
        int mCurrentMonth = calendar.get(Calendar.MONTH);
        int mCurrentYear = calendar.get(Calendar.YEAR) - 18;
        // Keeps today's month, day and time of day but moves the year back 18, making this the
        // latest allowed birth moment.
        calendar.set(mCurrentYear, mCurrentMonth, calendar.get(Calendar.DAY_OF_MONTH));
        // A year of 0 means no date was saved yet. The default is then one year before the limit,
        // with Calendar's 0-based month turned 1-based, so March (2) is stored as 3.
        if(year == 0){
            year = mCurrentYear - 1;
            month = calendar.get(Calendar.MONTH) + 1;
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public long getMinDate() {
        Calendar calendar = Calendar.getInstance();
        int dateY = calendar.get(Calendar.YEAR) - 100;
        // Month 0 is January; the time of day from getInstance is left unchanged.
        calendar.set(dateY, 0, 1);
        return  calendar.getTimeInMillis();
    }

    @Override
    public void destroy() {

    }

    @Override
    public String saveBirthDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        return formatDate(year, month, day);
    }

    @Override
    public int getDay() {
        return day;
    }

    @Override
    public int getMonth() {
        return month;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public void loadStateList() {
        // A non-empty cached list is delivered without a new request.
        if(mView != null && states != null && !states.isEmpty()){
            mView.setStateList(states);
            return ;
        }
        if(TextUtils.isEmpty(mid)){
            return ;
        }
        StateListApi.request(debug, mid, uid, token, new ResponseCallback<StateListResponse>() {
            @Override
            public void onResponseSuccess(StateListResponse response, Object tag, boolean isFromCache) {
                // Responses without status 1 or without any names are dropped silently, and the
                // view gets no list.
                if(response == null || response.status != 1 || response.states == null || response.states.isEmpty()){
                    return ;
                }
                if(states == null){
                    states = new ArrayList<>();
                }
                // Cleared before refilling so a repeated success does not duplicate entries, while
                // the same list object is kept.
                states.clear();
                for (String name : response.states) {
                    LocationState locationState = new LocationState();
                    locationState.name = name;
                    states.add(locationState);
                }
                if(mView != null){
                    mView.setStateList(states);
                }
            }

            @Override
            public void onResponseFailure(Exception exception, Object tag) {
                // Failures are only logged, and the view is not notified.
                Logger.logException(exception);
            }
        }).sendRequest();

    }

    @Override
    public String formatDate(int year, int month, int day) {
        StringBuilder formatDate = new StringBuilder();
        String dayF = String.valueOf(day);
        // Pads one-digit values, so day 5 and month 3 give "05-03-" followed by the year.
        dayF = (dayF.length() <= 1) ? "0"+dayF : dayF;
        String monthF = String.valueOf(month);
        monthF = (monthF.length() <= 1) ? "0"+monthF : monthF;
        formatDate.append(dayF).append("-").append(monthF).append("-").append(year);
        return formatDate.toString();
    }

}
