package com.belsanex.base.ui;

/**
 * The presenter side of a screen's contract.
 *
 * <p>Screens end their presenter under different names (stop, release, destroy, detachView,
 * onDestroy, onDetach, detach). BasePresenter runs them as one chain in that order, so whichever
 * one a screen calls, every step a presenter overrides still runs, and the last step drops the
 * view. BaseFragment and BaseActivity call onResume when the screen resumes and onDestroy when it
 * is destroyed, unless the screen has already ended the presenter itself.
 */
public interface BasePresenter2<V> {

    void onResume();

    void stop();

    void release();

    void destroy();

    void detachView();

    void onDestroy();

    void onDetach();

    void detach();
}
