/*
 * Activity that shows the lucky-spin screen by putting one TurnFrm into turn_container. It can be
 * opened from any Context through start.
 */
package com.belsanex.promotion.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belsanex.promotion.R
import com.belsanex.promotion.ui.frm.TurnFrm

/** The lucky-spin screen: hosts [TurnFrm]. */
class TurnActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.promotion_act_turn)
        // On re-creation, the fragment manager restores the TurnFrm it had, so adding another one
        // here would replace it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.turn_container, TurnFrm()).commit()
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            // A null context does nothing.
            val ctx = context ?: return
            val intent = Intent(ctx, TurnActivity::class.java)
            // Starting from a Context that is not an Activity needs a new task, so the flag is
            // added only in that case.
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }
}
