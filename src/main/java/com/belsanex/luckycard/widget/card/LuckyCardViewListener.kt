package com.belsanex.luckycard.widget.card

import com.belsanex.network.model.LuckyCardItem

interface LuckyCardViewListener {
    /** A card was turned over while cards may be opened. */
    fun onCardClick(card: LuckyCardItem)

    /** A card's turn-over animation ended. */
    fun onCardsFlipped()
}
