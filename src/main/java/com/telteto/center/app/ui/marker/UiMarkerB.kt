package com.telteto.center.app.ui.marker

/**
 * Empty like UiMarkerA, so implementers have nothing to override.
 */
interface UiMarkerB
