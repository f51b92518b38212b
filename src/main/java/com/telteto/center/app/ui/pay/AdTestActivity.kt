/*
 * Lets a tester pick an ad placement id and show the ad for it. Tapping the count label opens a
 * list of ids; picking one stores it in mSelectPlacementId, relabels the test button and calls
 * AdManager.launchAd for that id. Tapping the test button shows the ad only when AdManager reports
 * it ready, and the info text then shows what the ad callbacks report.
 */
package com.telteto.center.app.ui.pay

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belsanex.ad.AdManager
import com.belsanex.base.ui.BaseActivity
import com.belsanex.base.util.Logger
import com.telteto.center.app.R

class AdTestActivity : BaseActivity(), View.OnClickListener {

    /**
     * Placement id shared by the picker dialog and testAd. It starts as the first entry of the
     * dialog list.
     */
    private var mSelectPlacementId = "game_page_game_exit_interstitial"

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_test)

        findViewById<TextView>(R.id.str_test_ad_count)?.setOnClickListener(this)
        findViewById<TextView>(R.id.test_ad)?.setOnClickListener(this)
        setSelectPlacementId(mSelectPlacementId)
    }

    private fun showTestAdSet() {
        val items = arrayOf(
                "game_page_game_exit_interstitial",
                "game_page_task_watch_reward",
                "slot_reward_dialog_reward",
                "task_dialog_watch_reward",
                "task_page_dialog_close_reward",
                "task_page_share_back_reward",
                "task_page_watch_reward",
                "turn_table_page_close_dialog_reward",
                "turn_table_page_go_reward",
                "turn_table_page_treasure_reward",
                "test_page",
                "scratch_card_reward_dialog_reward",
                "scratch_card_unlock_watch_reward"
        )
        val dialog = AlertDialog.Builder(this)
                .setTitle("Select Ad PlacementId")
                .setItems(items) { _, which ->
                    Logger.d("tag", "=======" + items[which])
                    // The choice is stored before the button is relabeled and the ad is launched,
                    // so a later testAd call uses the same id.
                    mSelectPlacementId = items[which]
                    setSelectPlacementId(mSelectPlacementId)
                    AdManager.instance.launchAd(this, mSelectPlacementId)
                }
                .create()
        dialog.show()
    }

    override fun onClick(v: View?) {
        val id = v?.id
        if (id == findViewById<TextView>(R.id.test_ad)?.id) {
            testAd()
        } else if (id == findViewById<TextView>(R.id.str_test_ad_count)?.id) {
            showTestAdSet()
        }
    }

    private fun setSelectPlacementId(id: String) {
        findViewById<TextView>(R.id.test_ad)?.let { it.text = "open TEST AD: $id" }
    }

    private fun setInfo(str: String) {
        findViewById<TextView>(R.id.info)?.let { it.text = str }
    }

    private fun testAd() {
        if (AdManager.instance.isReady(mSelectPlacementId)) {
            var str = ""
            // The pre-finish callback replaces str and the close callback appends to it. After
            // both run, the info text shows the pre-finish line followed by the close line. The
            // close handler also sets AdManager.instance.callback to null.
            AdManager.instance.showAd(this, mSelectPlacementId, {str += "ad is closed. is complete: $it";setInfo(str);AdManager.instance.callback = null}, {str = "ad pre finish act: $it";setInfo(str)})
        } else {
            // When the chosen placement is not ready, nothing is shown and only this message
            // appears.
            setInfo("ad is not ready.")
        }
    }
}
