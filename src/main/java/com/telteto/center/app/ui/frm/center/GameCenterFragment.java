/*
 * Shows the game center home: a top bar with a login button or avatar, a module list in a
 * RecyclerView, and a tabbed ViewPager of classify pages under an app bar. onActivityCreated
 * creates a GameCenterPresenter when none was set and asks it to load; the presenter then fills
 * the screen through setAllInfo, setClassifyList, setRecentlyList and setGameCenterUser. The
 * module adapter is created once and gates later updates: recent, install and delete calls are
 * dropped until it exists, and the tap-to-refresh bar only appears while it does not. App bar
 * state changes are posted on EventBus.
 */
package com.telteto.center.app.ui.frm.center;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belsanex.analytics.EventReporter;
import com.belsanex.base.AppAnalytics;
import com.belsanex.base.ImageLoader;
import com.belsanex.base.ui.BaseFragment;
import com.belsanex.base.ui.dialog.LoadingDialog;
import com.belsanex.base.util.Logger;
import com.belsanex.login.UserManager;
import com.belsanex.login.model.GameCenterUser;
import com.belsanex.network.constant.NetworkConstants;
import com.belsanex.task.widget.StopScrollLayoutManager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.telteto.center.app.R;
import com.telteto.center.app.adapter.center.CenterAdapter;
import com.telteto.center.app.adapter.classify.ClassifyViewPagerAdapter;
import com.telteto.center.app.event.AppBarStateEvent;
import com.telteto.center.app.model.GameItem;
import com.telteto.center.app.model.ModuleList;
import com.telteto.center.app.ui.profile.ProfileActivity;
import com.telteto.center.app.util.AppBarOffsetListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GameCenterFragment extends BaseFragment implements View.OnClickListener, GameCenterContract.GameCenterView {
    private RelativeLayout mRvTop;
    private ImageView mBtnLogin;
    private ImageView mAvatar;
    private ImageView mTopTitleIm;

    private RecyclerView mAllList;

    private CenterAdapter mCenterAdapter;

    private GameCenterContract.GameCenterPresenter mPresenter;
    private Activity mActivity;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private ClassifyViewPagerAdapter mPagerAdapter;
    private CoordinatorLayout mCoordinatorLayout;
    private AppBarLayout mAppBarLayout;
    private LinearLayout mTapRefreshLl;
    /**
     * Makes the list-scroll report fire only once per fragment instance.
     */
    private boolean isFirstScroll = true;

    /**
     * Every callback is empty; the listener is added in setClassifyList and removed in onDestroy.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * showLoadingDialog replaces it with a new instance when none is showing, and onDestroy
     * destroys it.
     */
    private LoadingDialog mLoadingDialog;

    private TabLayout.OnTabSelectedListener mOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Visits every tab so the adapter restyles the chosen one and resets all the others.
            // With three tabs and index 1 chosen, tab 1 gets setSelectTab while tabs 0 and 2 get
            // setUnSelectTab.
            for (int index = 0; index < mTabLayout.getTabCount(); index++) {
                TabLayout.Tab currentTab = mTabLayout.getTabAt(index);
                if (currentTab == tab) {
                    if (mPagerAdapter != null) {
                        mPagerAdapter.setSelectTab(currentTab);
                    }
                } else {
                    if (mPagerAdapter != null) {
                        mPagerAdapter.setUnSelectTab(currentTab);
                    }
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    private View.OnClickListener mTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set on each custom tab view in setClassifyList; a view
            // without a tag would fail to unbox.
            int index = (int) v.getTag();
            TabLayout.Tab tab = mTabLayout.getTabAt(index);
            if (tab != null) {
                // Selecting the tab also moves the ViewPager, because setupWithViewPager links the
                // two.
                tab.select();
            }
        }
    };

    /**
     * Turns app bar offset changes into EventBus events and into the first-scroll analytics
     * report.
     */
    private AppBarLayout.OnOffsetChangedListener mOnOffsetChangedListener = new AppBarOffsetListener() {

        @Override
        public void onStateChanged(int state) {
            // Only EXPANDED sends true. Every other state sends false.
            if (state == AppBarOffsetListener.EXPANDED) {
                EventBus.getDefault().post(new AppBarStateEvent(true));
            } else {
                EventBus.getDefault().post(new AppBarStateEvent(false));
            }
        }

        @Override
        public void onScroll() {
            if (isFirstScroll) {
                isFirstScroll = false;
                EventReporter.reportMainListScroll(NetworkConstants.source);
            }
        }
    };

    @Override
    public GameCenterContract.GameCenterPresenter getPresenter() {
        return mPresenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // An inflation failure is logged and null is returned, so the fragment gets no view
            // and onViewCreated is not called.
            return inflater.inflate(R.layout.frm_gamecenter, container, false);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because the status bar offsets and the listeners use the views
        // it looks up.
        initView(view);
        moveStatusBarHeight(mRvTop);
        moveStatusBarHeight(mCoordinatorLayout);
        initListener();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = getActivity();
        // mActivity is set first because the presenter is constructed with it.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCenterAdapter != null) {
            // Forwarded to the module adapter, and skipped until setAllInfo has created it.
            mCenterAdapter.onResume();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {//不可见
            // Dismisses any loading dialog when the fragment is hidden; showing the fragment again
            // does not restore the dialog.
            hideLoadingDialog();
        }
    }

    private void initView(View rootView) {
        mBtnLogin = rootView.findViewById(R.id.btn_login);
        // Starts in the logged-out state, with the login button shown and the avatar hidden, until
        // setGameCenterUser decides.
        mBtnLogin.setVisibility(View.VISIBLE);

        mAvatar = rootView.findViewById(R.id.iv_avatar);
        mAvatar.setVisibility(View.GONE);

        mTopTitleIm = rootView.findViewById(R.id.iv_title);
        mTopTitleIm.setVisibility(View.VISIBLE);

        TextView mTitle = rootView.findViewById(R.id.fragment_title2);
        mTitle.setVisibility(View.GONE);

        mRvTop = rootView.findViewById(R.id.rv_game_center_top);

        mAllList = rootView.findViewById(R.id.rv_all);
        LinearLayoutManager mLayoutManager = new StopScrollLayoutManager(getActivity());
        // Auto-measure lets the list size itself to wrap its content.
        mLayoutManager.setAutoMeasureEnabled(true);
        mAllList.setLayoutManager(mLayoutManager);

        mTapRefreshLl = rootView.findViewById(R.id.ll_tap_refresh);
        mTabLayout = rootView.findViewById(R.id.fragment_center_tablayout);
        mViewPager = rootView.findViewById(R.id.fragment_center_viewpager);

        mCoordinatorLayout = rootView.findViewById(R.id.cl_top);
        mAppBarLayout = rootView.findViewById(R.id.abl_title_bar);
    }

    private void initListener() {
        mBtnLogin.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        // Drops any scroll listeners the list already had; scroll reporting comes from the app bar
        // listener instead.
        mAllList.clearOnScrollListeners();
        mTapRefreshLl.setOnClickListener(this);
        mTopTitleIm.setOnClickListener(this);
        mAppBarLayout.addOnOffsetChangedListener(mOnOffsetChangedListener);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.ll_tap_refresh) {
            refreshLobbyData();
        } else if (id == R.id.iv_avatar) {
            ProfileActivity.launch(mActivity, "main_avatar");
            EventReporter.reportAvatarBtn("main");
        } else if (id == R.id.btn_login) {
            if (mPresenter != null) {
                // Login is left to the presenter, but the analytics event is sent even when no
                // presenter exists.
                mPresenter.login();
            }

            EventReporter.reportLoginBtn("main");
        }
    }

    private void refreshLobbyData() {
        if (mPresenter != null) {
            mPresenter.refreshData();
        }
    }

    @Override
    public void setPresenter(GameCenterContract.GameCenterPresenter presenter) {
        mPresenter = presenter;
    }

    private void setLoginIcon() {
        // Only the logged-out icon is chosen here; when logged in, the button keeps its current
        // image.
        if (UserManager.getInstance().isLoggedIn()) {
            return;
        }

        if (AppAnalytics.isNewStyleEnabled()) {
            mBtnLogin.setImageResource(R.drawable.ic_login_yellow);
        } else {
            mBtnLogin.setImageResource(R.drawable.ic_nav_setting_normal);
        }
    }

    private void loadData() {
        toPresenterLoadData();
    }

    private void toPresenterLoadData() {
        if (mPresenter == null) {
            // A presenter set through setPresenter is kept; otherwise one is created with the
            // current activity and this view.
            mPresenter = new GameCenterPresenter(mActivity, this);
        }
        mPresenter.loadData();
    }

    @Override
    public void setAllInfo(List<ModuleList> modules, ModuleList recentlyList, int status) {
        // Only the first call builds the adapter, so later calls keep the first modules and status
        // and just reattach it.
        if (mCenterAdapter == null) {
            mCenterAdapter = new CenterAdapter(mActivity, modules, null, status, NetworkConstants.source);
        }
        mAllList.setAdapter(mCenterAdapter);
    }

    @Override
    public void setClassifyList(String[] tabs, Fragment[] fragments) {
        // Each call replaces the pager adapter, so later tab styling goes to the new one.
        mPagerAdapter = new ClassifyViewPagerAdapter(mActivity, getChildFragmentManager(), tabs, fragments);
        mViewPager.setAdapter(mPagerAdapter);

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        // Clearing first stops repeated calls from stacking duplicate tab listeners.
        mTabLayout.clearOnTabSelectedListeners();
        mTabLayout.addOnTabSelectedListener(mOnTabSelectedListener);
        // setupWithViewPager rebuilds the tabs from the adapter, which is why the custom views are
        // attached only afterwards.
        mTabLayout.setupWithViewPager(mViewPager);

        // Sized to the fragment count, so with four fragments the limit is four and no page is
        // destroyed while swiping.
        mViewPager.setOffscreenPageLimit(fragments.length);

        for (int index = 0; index < mTabLayout.getTabCount(); index++) {
            View tabView = mPagerAdapter.getTabView(index);
            // Positions where the adapter returns no custom view keep the default tab.
            if (tabView != null) {
                TabLayout.Tab tab = mTabLayout.getTabAt(index);
                if (tab != null) {
                    // mTabClickListener reads this index tag to find the tab again.
                    tabView.setTag(index);
                    tab.setCustomView(tabView);

                    tabView.setOnClickListener(mTabClickListener);
                }
            }
        }
    }

    @Override
    public void setRecentlyList(List<GameItem> info) {
        if (mCenterAdapter != null) {
            // Ignored until setAllInfo has created the adapter.
            mCenterAdapter.updateRecentlyList(info);
        }
    }

    @Override
    public void setGameCenterUser(GameCenterUser user) {
        // A null user means logged out, which shows the login button and hides the avatar;
        // otherwise the avatar URL is loaded as a circle.
        if (user == null) {
            mBtnLogin.setVisibility(View.VISIBLE);
            mAvatar.setVisibility(View.GONE);
        } else {
            mBtnLogin.setVisibility(View.GONE);
            mAvatar.setVisibility(View.VISIBLE);
            ImageLoader.loadCircleImage(mActivity, user.avatarUrl, mAvatar);
        }

        // Runs in both branches, and it returns early when UserManager reports a login.
        setLoginIcon();
    }

    @Override
    public void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }

        mActivity = null;
        if (mCenterAdapter != null) {
            mCenterAdapter.onDestroy();
        }

        // Removes the page listener and the pager's child views; the null check covers a destroy
        // with no view, such as after a failed inflate.
        if(mViewPager!=null){
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
            mViewPager.removeAllViews();
            mViewPager.removeAllViewsInLayout();
        }

        if (mLoadingDialog != null) {
            // Destroys the dialog from the latest showLoadingDialog call; hideLoadingDialog only
            // dismisses it.
            mLoadingDialog.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void showTapRefreshLv() {
        stopRefresh();

        // Once content has been shown the bar stays hidden, so it is only offered while nothing
        // has loaded.
        if (mCenterAdapter != null) {
            return;
        }

        if (mTapRefreshLl.getVisibility() != View.VISIBLE) {
            mTapRefreshLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideTapRefreshLv() {
        if (mTapRefreshLl.getVisibility() != View.GONE) {
            mTapRefreshLl.setVisibility(View.GONE);
        }
    }

    private void stopRefresh() {

    }

    @Override
    public void onGameApkInstall(String pkg) {
        if (mCenterAdapter != null) {
            // Package names reach the adapter only after it exists, so events before setAllInfo
            // are lost.
            mCenterAdapter.setGameApkInstall(pkg);
        }
    }

    @Override
    public void onReceiveDelete(String pkg) {
        if (mCenterAdapter != null) {
            mCenterAdapter.onDownloadDel(pkg);
        }
    }

    @Override
    public void showLoadingDialog() {
        // A dialog that is still showing is kept; otherwise a new instance replaces the field, and
        // whether it is displayed is left to LoadingDialog.newInstance.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }

        mLoadingDialog = LoadingDialog.newInstance();
    }

    @Override
    public void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
