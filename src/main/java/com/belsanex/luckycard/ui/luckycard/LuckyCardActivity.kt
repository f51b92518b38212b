/*
 * Shows the lucky card screen as the View side of a presenter contract. It sends clicks, the
 * countdown end and card container events to the presenter, and the presenter pushes texts,
 * visibility changes and card lists back through the setter methods. mPresenter is assigned only
 * in setPresenter, so start() in onCreate runs only if constructing LuckyCardPresenter has set it.
 * Views are looked up with findViewById on every call, and any null result is skipped. A
 * TokenInvalidEvent delivered on the main thread closes the screen.
 */
package com.belsanex.luckycard.ui.luckycard

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belsanex.analytics.EventReporter
import com.belsanex.base.annotation.ActivityAnnotation
import com.belsanex.base.util.Logger
import com.belsanex.base.widget.countdown.CountdownView
import com.belsanex.login.event.TokenInvalidEvent
import com.belsanex.login.base.BaseSaveInfoActivity
import com.belsanex.luckycard.R
import com.belsanex.luckycard.widget.card.LuckyCardViewContainer
import com.belsanex.luckycard.widget.card.LuckyCardViewListener
import com.belsanex.network.model.LuckyCardItem
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ActivityAnnotation
class LuckyCardActivity : BaseSaveInfoActivity(), View.OnClickListener, LuckyCardContract.View {

    private var mPresenter: LuckyCardContract.Presenter? = null

    override fun getPresenter(): LuckyCardContract.Presenter? {
        return mPresenter
    }

    companion object {
        private const val TAG = "LuckyCardActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setUiStatusBar()
        setContentView(R.layout.lucky_card_activity_luckycard)
        // Runs after setContentView so the lookups find the inflated views, and before the
        // presenter starts so the listeners are already in place.
        initView()
        LuckyCardPresenter(this, this)
        mPresenter?.start()
        EventReporter.reportLuckyCardPage()
    }

    override fun onDestroy() {
        // Detaches the card listener and stops the presenter before super.onDestroy, so card
        // events cannot reach a stopped presenter; the light image's animation is cleared as well.
        findViewById<LuckyCardViewContainer>(com.belsanex.luckycard.R.id.lucky_card_container)?.setLuckyCardViewListener(null)
        mPresenter?.stop()
        findViewById<AppCompatImageView>(com.belsanex.luckycard.R.id.top_light_im)?.clearAnimation()
        super.onDestroy()
    }

    override fun setPresenter(mPresenter: LuckyCardContract.Presenter) {
        this.mPresenter = mPresenter
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.al_countdowntime_button_ll)?.setOnClickListener(this)
        findViewById<CountdownView>(R.id.al_countdowntimedview_tv)?.setOnCountdownEndListener(object : CountdownView.OnCountdownEndListener{
            override fun onCountdownEnd() {
                mPresenter?.onCountdownEnd()
            }
        })
        findViewById<TextView>(R.id.al_click_flop_card_tv)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.al_add_flip_count_btn_ll)?.setOnClickListener(this)
        findViewById<LuckyCardViewContainer>(R.id.lucky_card_container)?.setLuckyCardViewListener(object : LuckyCardViewListener{
            override fun onCardClick(card: LuckyCardItem) {
                mPresenter?.onCardClick(card)
            }

            override fun onCardsFlipped() {
                mPresenter?.onCardsFlipped()
            }
        })
    }

    override fun setMoneyText(money: String) {
        findViewById<TextView>(R.id.money_tv)?.setText(money)
    }

    override fun setCoinText(coin: String) {
        findViewById<TextView>(R.id.gold_coin_tv)?.setText(coin)
    }

    override fun setReduceText(text: String) {
        findViewById<TextView>(R.id.al_reducetime_tv)?.setText(text)
    }

    override fun startCountTime(mis: Long) {
        findViewById<CountdownView>(R.id.al_countdowntimedview_tv)?.startCountdown(mis)
    }

    override fun setCountTimerViewVisible(visible: Boolean) {
        findViewById<ConstraintLayout>(com.belsanex.luckycard.R.id.al_countdowntimer_cl)?.visibility =
            if (visible) View.VISIBLE else View.GONE
        // Every call with true reports the countdown page event, even when the timer is already
        // visible.
        if (visible) {
            EventReporter.reportLuckyCardCountdownPage()
        }
    }

    /**
     * Hides or shows the button row and its label together.
     */
    override fun setCdTimerBtnLlVisible(visible: Boolean) {
        findViewById<LinearLayout>(R.id.al_countdowntime_button_ll)?.visibility =
            if (visible) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.al_countdowntime_button_tv)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setAddCardsText(text: String) {
        findViewById<TextView>(R.id.al_add_flip_count_tv)?.setText(text)
    }

    override fun showFlopCards() {
        findViewById<TextView>(R.id.al_add_flip_count_btn_tv)?.visibility = View.VISIBLE
        // Here the add button row becomes GONE and releases its space.
        findViewById<LinearLayout>(R.id.al_add_flip_count_btn_ll)?.visibility = View.GONE
        findViewById<TextView>(R.id.al_click_flop_card_tv)?.visibility = View.GONE
    }

    /**
     * Shows the flop button but leaves the add button row's visibility as it was.
     */
    override fun hideFlopCards() {
        findViewById<TextView>(R.id.al_add_flip_count_btn_tv)?.visibility = View.GONE
        findViewById<TextView>(R.id.al_click_flop_card_tv)?.visibility = View.VISIBLE
    }

    override fun setAddFlipCountBtnVisible(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.al_add_flip_count_btn_ll)?.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the row's layout space, unlike the GONE used in showFlopCards.
            findViewById<LinearLayout>(R.id.al_add_flip_count_btn_ll)?.visibility = View.INVISIBLE
        }
    }

    override fun setTopLightImSrc(resInt: Int) {
        findViewById<AppCompatImageView>(R.id.top_light_im)?.setImageResource(resInt)
    }

    override fun setFlipCardInfoList(list: List<LuckyCardItem>) {
        findViewById<LuckyCardViewContainer>(R.id.lucky_card_container)?.setCardInfoList(list)
    }

    override fun setCanOpenCard(isCanOpenCard: Boolean) {
        findViewById<LuckyCardViewContainer>(R.id.lucky_card_container)?.setCanOpenCard(isCanOpenCard)
    }

    override fun autoFlipLastCard() {
        // Flips every card view whose card status is 0, not just one card; views with null card
        // info are skipped.
        findViewById<LuckyCardViewContainer>(R.id.lucky_card_container)?.cardViews?.forEach {
            if (it.cardInfo?.status == 0) {
                it.flip()
            }
        }
    }

    /**
     * Compares the clicked view's id with each button's id in turn, and the first match decides
     * the action.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == findViewById<LinearLayout>(R.id.al_countdowntime_button_ll)?.id) {
            mPresenter?.onCountdownButtonClick()
        } else if (viewId == findViewById<TextView>(R.id.al_click_flop_card_tv)?.id) {
            // Cards are flipped on screen before the presenter is told that all cards are being
            // opened.
            autoFlipLastCard()
            mPresenter?.onOpenAllCards()
        } else if (viewId == findViewById<LinearLayout>(R.id.al_add_flip_count_btn_ll)?.id) {
            mPresenter?.onAddFlipCount()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveTokenInvalid(event: TokenInvalidEvent?) {
        Logger.log(TAG, "on receive token invalid event.")
        // A null event is only logged; any non-null event finishes the activity.
        event ?: return
        finish()
    }

}
