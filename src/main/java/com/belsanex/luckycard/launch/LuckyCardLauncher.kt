/*
 * Acts as a module entry point that opens the lucky card screen; with a null context it does
 * nothing, otherwise it starts LuckyCardActivity from that context.
 */
package com.belsanex.luckycard.launch

import android.content.Context
import android.content.Intent
import com.belsanex.base.module.ModuleLauncher
import com.belsanex.luckycard.ui.luckycard.LuckyCardActivity

class LuckyCardLauncher : ModuleLauncher {

    override fun launch(context: Context?) {
        context?.run {
            startActivity(Intent(this, LuckyCardActivity::class.java))
        }
    }

}
