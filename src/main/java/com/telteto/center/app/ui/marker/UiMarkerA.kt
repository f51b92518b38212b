/*
 * An empty interface with no members, which types can implement as a marker.
 */
package com.telteto.center.app.ui.marker

interface UiMarkerA
