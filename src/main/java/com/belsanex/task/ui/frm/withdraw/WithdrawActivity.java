/*
 * Shows the withdrawal page with the user's coin and money totals and an embedded option fragment.
 * onCreate loads the layout, binds views, embeds the fragment, wires listeners, fills the totals
 * from the shared TaskHolder user info, then sends a page-show analytics event. A listener
 * registered with TaskHolder refreshes the totals whenever new user task info arrives, and
 * onDestroy removes it. When a token-invalid event is delivered on the main thread, the page
 * closes.
 */
package com.belsanex.task.ui.frm.withdraw;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.belsanex.base.util.ClickUtil;
import com.belsanex.base.util.LogUtil;
import com.belsanex.base.annotation.PageTrack;
import com.belsanex.analytics.report.Analytics;
import com.belsanex.login.base.BaseSaveInfoActivity;
import com.belsanex.login.event.TokenInvalidEvent;
import com.belsanex.task.R;
import com.belsanex.task.TaskHolder;
import com.belsanex.task.TaskListListener;
import com.belsanex.task.util.Money;
import com.belsanex.task.model.UserTaskInfo;
import com.belsanex.task.ui.frm.record.RecordActivity;
import com.belsanex.task.ui.frm.withdraw.option.WithdrawOptionFrm;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 提现页Activity，接收token失效消息
 */
@PageTrack
public final class WithdrawActivity extends BaseSaveInfoActivity implements View.OnClickListener {

  private static final String TAG = "WithdrawActivity";

  public static final Companion Companion = new Companion((byte) 0);

  private TextView mDetailTv;
  private ImageView mBackBtn;
  private WithdrawOptionFrm mOptionFrm;
  private AppCompatTextView mCoinTx;
  private AppCompatTextView mAmountTx;

  public WithdrawActivity() {
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setUiStatusBar();
    this.setContentView(R.layout.activity_withdraw_lay);
    // initView must run before initListener and setUserInfo, which read the view fields it
    // assigns; otherwise they would hit null.
    this.initView();
    this.showOptionFrm();
    this.initListener();
    this.setUserInfo();
    Analytics.Companion.init();
    Analytics.track("page_show", "page_name", "redeem");
  }

  private void initListener() {
    this.mBackBtn.setOnClickListener(this);
    this.mDetailTv.setOnClickListener(this);
    // The shared holder keeps this listener until onDestroy removes it, so both calls must use the
    // same field instance.
    TaskHolder.Companion.Holder.get().addListener(this.mTaskListListener);
  }

  private void initView() {
    View top_rv = this.findViewById(R.id.common_top_rv);
    View view = this.findViewById(R.id.top_title_text);
    TextView titleTv = (TextView) view;
    view = this.findViewById(R.id.user_coin_tv);
    this.mCoinTx = (AppCompatTextView) view;
    view = this.findViewById(R.id.user_amount_tv);
    this.mAmountTx = (AppCompatTextView) view;
    view = this.findViewById(R.id.top_title_back);
    this.mBackBtn = (ImageView) view;
    view = this.findViewById(R.id.redeem_detail_tv);
    this.mDetailTv = (TextView) view;
    titleTv.setText(R.string.withdraw_title_lang);
    this.processStatusBarHeight(top_rv);
  }

  private void setUserInfo() {
    UserTaskInfo userInfo = TaskHolder.Companion.Holder.get().getUserTaskInfo();
    if (userInfo == null) {
      // With no user info yet, the text views keep their layout defaults until the listener calls
      // this method again.
      return;
    }

    AppCompatTextView mCoinTx = this.mCoinTx;
    mCoinTx.setText(getString(R.string.task_current_user_coin, String.valueOf(userInfo.getScore())));
    mAmountTx.setText(getString(R.string.task_current_user_amount, Money.Companion.format(userInfo.getMoney())));
    // Only the coin view is made visible here; the amount view keeps whatever visibility the
    // layout gives it.
    mCoinTx.setVisibility(View.VISIBLE);
  }

  private void showOptionFrm() {
    // An existing fragment instance is reused rather than recreated.
    if (mOptionFrm == null) mOptionFrm = new WithdrawOptionFrm();
    replaceFragmentNow(mOptionFrm, R.id.withdraw_parent_lay);
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();
    TaskHolder.Companion.Holder.get().removeListener(this.mTaskListListener);
  }

  @Override
  public final void onClick(View v) {
    // Taps that ClickUtil reports as too fast are dropped, so repeated taps cannot open several
    // record pages.
    if (ClickUtil.isFastClick()) return;
    Integer id = v != null ? v.getId() : null;
    // A null view yields a null id and nothing happens; any id besides the two handled ones is
    // ignored.
    if (id == null || id != R.id.top_title_back) {
      if (id == null) return;
      if (id == R.id.redeem_detail_tv) RecordActivity.Companion.start(this, 2);
    } else {
      this.onBackPressed();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public final void onReceiveTokenInvalid(TokenInvalidEvent event) {
    LogUtil.log(TAG, "on receive token invalid event.");
    // A null event is logged above but does not close the page.
    if (event == null) return;
    this.finish();
  }

  public static final class Companion {

    private Companion() {
    }

    public Companion(byte ignored) {
      this();
    }
  }

  /**
   * Created with the activity, so the same instance is added in initListener and removed in
   * onDestroy.
   */
  private final TaskListListener mTaskListListener = new TaskListListener() {
    @Override
    public void onUserTaskInfo(UserTaskInfo userTaskInfo) {
      setUserInfo();
    }
  };
}
