/*
 * Slot-machine screen that passes each tap and lifecycle event to a SlotContract presenter and
 * draws what the presenter asks for. initWheel loads the symbols. startJustScroll keeps the reel
 * turning while a spin request is in flight. startScroll then slows it down onto the symbol the
 * server picked and reports back through onSpinFinished. position, the index of the symbol
 * currently shown, is shared by all reel animations.
 */
package com.belsanex.slot.ui.slot

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belsanex.promotion.R
import com.belsanex.promotion.turntable.data.bean.WheelItem

/** The slot machine screen: one reel of symbols, free pulls, paid pulls, share and invite. */
class SlotActivity : AppCompatActivity(), SlotContract.SlotView {

    private var presenter: SlotContract.SlotPresenter? = null
    private var items: List<WheelItem> = emptyList()
    /**
     * Always within 0 until items.size once showItem has run; each animation starts from it.
     */
    private var position = 0
    private var reelAnimator: ValueAnimator? = null

    private val reel: TextView by lazy { findViewById(R.id.slot_reel_tv) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slot)
        // The new presenter is not kept here. presenter stays null, and every tap does nothing,
        // until setPresenter is called.
        SlotPresenterImpl(this, this)
        findViewById<View>(R.id.slot_back).setOnClickListener { presenter?.onBackPressed() }
        findViewById<View>(R.id.slot_spin_btn).setOnClickListener { presenter?.onSpinButtonClick() }
        findViewById<View>(R.id.slot_fee_btn).setOnClickListener { presenter?.onFeeButtonClick() }
        findViewById<View>(R.id.slot_share_btn).setOnClickListener { presenter?.onShareButtonClick() }
        findViewById<View>(R.id.slot_invite_btn).setOnClickListener { presenter?.onInviteButtonClick() }
    }

    override fun onStart() {
        super.onStart()
        presenter?.onStart()
    }

    override fun onStop() {
        presenter?.onStop()
        super.onStop()
    }

    /**
     * super is not called, so the presenter decides whether the screen closes.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        presenter?.onBackPressed()
    }

    override fun onDestroy() {
        // The reel animation is cancelled before the presenter is torn down.
        reelAnimator?.cancel()
        presenter?.onDestroy()
        super.onDestroy()
    }

    override fun setPresenter(presenter: SlotContract.SlotPresenter?) {
        this.presenter = presenter
    }

    override fun setCoinNum(num: String) {
        findViewById<TextView>(R.id.slot_coin_tv).text = num
    }

    override fun initWheel(list: List<WheelItem>) {
        items = list
        position = 0
        showItem(0)
    }

    private fun showItem(i: Int) {
        if (items.isEmpty()) return
        // floorMod wraps any index, negative ones included. With 8 symbols, 10 shows symbol 2 and
        // -1 shows symbol 7.
        position = Math.floorMod(i, items.size)
        reel.text = items[position].name
    }

    /** Keeps the reel turning until [startScroll] says where it stops. */
    override fun startJustScroll() {
        // With no symbols there is nothing to turn.
        if (items.isEmpty()) return
        reelAnimator?.cancel()
        // Goes from 0 to items.size at 80 ms per symbol and repeats forever, so each repeat is one
        // full turn from the captured start. With 8 symbols, one turn takes 640 ms.
        reelAnimator = ValueAnimator.ofInt(0, items.size).apply {
            duration = 80L * items.size
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            val start = position
            addUpdateListener { showItem(start + it.animatedValue as Int) }
            start()
        }
    }

    /** Stops the reel on [rIndex] after two more turns; -1 stops it where it is (no result). */
    override fun startScroll(rIndex: Int) {
        reelAnimator?.cancel()
        // A negative index or an empty reel leaves the reel where it is and reports -1 with 0
        // coins, so the presenter can clear its spinning state.
        if (rIndex < 0 || items.isEmpty()) {
            presenter?.onSpinFinished(-1, 0)
            return
        }
        val start = position
        // Two full turns plus the forward distance to rIndex. With 8 symbols, shown 5 and rIndex
        // 2: 16 + floorMod(-3, 8) = 16 + 5 = 21 steps, and 5 + 21 = 26 wraps to 2.
        val steps = 2 * items.size + Math.floorMod(rIndex - start, items.size)
        reelAnimator = ValueAnimator.ofInt(0, steps).apply {
            duration = 1500
            interpolator = DecelerateInterpolator()
            addUpdateListener { showItem(start + it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The reel is set to rIndex explicitly, so it ends on the result even if the
                    // last update frame fell short.
                    showItem(rIndex)
                    presenter?.onSpinFinished(rIndex, items[rIndex].coins)
                }
            })
            start()
        }
    }

    override fun setBtnInfo(count: String) {
        // The remaining pull count is formatted into the slot_spin text.
        findViewById<TextView>(R.id.slot_spin_btn).text = getString(R.string.slot_spin, count)
    }

    override fun setSlotTip(tip: String) {
        findViewById<TextView>(R.id.slot_tip_tv).text = tip
    }

    override fun setSlotShareBtnText(text: String) {
        findViewById<TextView>(R.id.slot_share_btn).text = text
    }

    override fun setSlotInviteBtnText(text: String) {
        findViewById<TextView>(R.id.slot_invite_btn).text = text
    }

    override fun setFeeBtnText(text: String) {
        findViewById<TextView>(R.id.slot_fee_btn).text = text
    }

    override fun hideFeeBtn() {
        findViewById<View>(R.id.slot_fee_btn).visibility = View.GONE
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            val ctx = context ?: return
            val intent = Intent(ctx, SlotActivity::class.java)
            // Same as TurnActivity.start: null does nothing, and a non-Activity context gets
            // FLAG_ACTIVITY_NEW_TASK.
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }
}
