/*
 * Defines the view and presenter pair for the selection screen. The view only receives the state
 * list, while the presenter loads arguments, supplies the birth-date range and default, formats
 * dates and fetches states.
 */
package com.belsanex.pancard.frm.select;

import android.os.Bundle;

import com.belsanex.base.ui.BasePresenter2;
import com.belsanex.base.ui.BaseView;
import com.belsanex.pancard.model.LocationState;

import java.util.List;

public interface SelectContract {

    interface SelectView extends BaseView<SelectPresenter> {

        void setStateList(List<LocationState> stateList);
    }

    interface SelectPresenter extends BasePresenter2<SelectView> {
        void loadArguments(Bundle arguments);

        long getMinDate();

        long getMaxDate();

        String saveBirthDate(int year, int month, int day);

        int getDay();

        int getMonth();

        int getYear();

        void loadStateList();

        String formatDate(int year, int month, int day);
    }
}
