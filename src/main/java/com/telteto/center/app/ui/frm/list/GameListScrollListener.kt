/*
 * Posts AppBarStateEvent(false) when the user starts dragging the list and AppBarStateEvent(true)
 * once scrolling stops; the settling state posts nothing.
 */
package com.telteto.center.app.ui.frm.list

import androidx.recyclerview.widget.RecyclerView
import com.telteto.center.app.event.AppBarStateEvent
import org.greenrobot.eventbus.EventBus

class GameListScrollListener : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            EventBus.getDefault().post(AppBarStateEvent(false))
        } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            EventBus.getDefault().post(AppBarStateEvent(true))
        }
    }
}
