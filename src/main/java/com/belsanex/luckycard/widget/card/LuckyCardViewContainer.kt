/*
 * Lays out lucky cards in a three-column grid and relays their events to one listener.
 * setCardInfoList rebuilds every card from the list. Cards read canOpenCard before flipping, then
 * call onCardOpened when opened and onCardFlipEnd when their animation ends.
 */
package com.belsanex.luckycard.widget.card

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import com.belsanex.network.model.LuckyCardItem

/** The lucky cards in a grid of three columns. */
class LuckyCardViewContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    GridLayout(context, attrs) {

    private var listener: LuckyCardViewListener? = null

    var canOpenCard = false
        private set

    val cardViews = ArrayList<LuckyCardView>()

    init {
        columnCount = 3
    }

    fun setLuckyCardViewListener(listener: LuckyCardViewListener?) {
        this.listener = listener
    }

    fun setCanOpenCard(canOpen: Boolean) {
        canOpenCard = canOpen
    }

    fun setCardInfoList(list: List<LuckyCardItem>) {
        removeAllViews()
        cardViews.clear()
        // Sizes are dp converted to pixels. At density 2 a card is 176 by 234 px (704/3 with
        // integer division) with 12 px margins.
        val size = (resources.displayMetrics.density * 88).toInt()
        val margin = (resources.displayMetrics.density * 6).toInt()
        list.forEach { info ->
            val card = LuckyCardView(context, this)
            card.bind(info)
            addView(card, LayoutParams().apply {
                width = size
                height = size * 4 / 3
                setMargins(margin, margin, margin, margin)
            })
            cardViews.add(card)
        }
    }

    internal fun onCardOpened(info: LuckyCardItem) {
        // Checked again because flip() is public and can run without the click check.
        if (canOpenCard) listener?.onCardClick(info)
    }

    internal fun onCardFlipEnd() {
        listener?.onCardsFlipped()
    }
}
