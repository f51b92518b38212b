package com.belsanex.task.ui.withdraw.option

/*
 * The withdraw screen's result dialogs are the tree's message dialogs under the names the screen
 * uses: each shows its message (set through msgTv, or fixed in its layout) with one OK button.
 */

/** The withdrawal was submitted (fixed message). */
typealias WithdrawSuccessDialog = ButtonOnlyDialog

/** A check failed before the request (message by resource id: balance, invites). */
typealias WithdrawErrorDialog = NoticeDialog

/** The server refused the withdrawal (message text). */
typealias WithdrawFailDialog = ConfirmDialog

/** The PAN card is still under review (fixed message). */
typealias PanCardReviewDialog = SizedNoticeDialog
