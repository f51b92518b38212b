package com.belsanex.task.util

import java.math.BigDecimal
import java.math.RoundingMode

/** Money text: at most two decimals, no trailing zeros ("12.5", "3", "0.07"). */
object MoneyFormats {

    @JvmStatic
    fun format(money: Double?): String {
        if (money == null || money.isNaN() || money.isInfinite()) return "0"
        val text = BigDecimal.valueOf(money).setScale(2, RoundingMode.DOWN).stripTrailingZeros().toPlainString()
        return if (text == "-0") "0" else text
    }
}
