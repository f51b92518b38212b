package com.telteto.center.app.event

import androidx.fragment.app.Fragment

/** Asks the main screen to show [frm] (the update dialog) over its content. */
class ShowUpdateEvent {
    var frm: Fragment? = null
}
