/*
 * Shows one lucky-card item as a text view whose face depends on the item's status: 0 is closed,
 * anything else open. A click flips the card only while the container allows it. Flipping marks
 * the item opened and reports it to the container, then animates a turn in two halves, swapping
 * the face at the midpoint.
 */
package com.belsanex.luckycard.widget.card

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.belsanex.luckycard.R
import com.belsanex.network.model.LuckyCardItem

/** One card: its back ("?") until turned over, then its reward. */
class LuckyCardView(context: Context, private val container: LuckyCardViewContainer) : AppCompatTextView(context) {

    var cardInfo: LuckyCardItem? = null
        private set

    init {
        gravity = Gravity.CENTER
        textSize = 20f
        setOnClickListener { if (container.canOpenCard) flip() }
    }

    fun bind(info: LuckyCardItem) {
        cardInfo = info
        showFace(info.status != 0)
    }

    private fun showFace(open: Boolean) {
        setBackgroundResource(if (open) R.drawable.lucky_card_front else R.drawable.lucky_card_back)
        text = if (open) context.getString(R.string.lucky_card_reward, cardInfo?.rewardQuota ?: "") else "?"
    }

    /** Turns the card over (once): the container hears it, and again when the animation ends. */
    fun flip() {
        val info = cardInfo ?: return
        if (info.status != 0) return
        // Status is set before the animation starts, so a second click during it stops at the
        // check above.
        info.status = 1
        container.onCardOpened(info)
        animate().rotationY(90f).setDuration(150).withEndAction {
            showFace(true)
            rotationY = -90f
            animate().rotationY(0f).setDuration(150).withEndAction { container.onCardFlipEnd() }.start()
        }.start()
    }
}
