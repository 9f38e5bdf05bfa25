/*
 * Declares the capabilities a toolbar screen marks itself with, plus two callbacks: one for the
 * three-dots tap, given the tapped view, and one for a return to the screen.
 */
package app.webview.actionbar

import android.view.View

// What a screen with the app's toolbar offers.

/** A screen whose toolbar can share its page. */
interface ShareableScreen

/** A screen whose toolbar can open a search. */
interface SearchableScreen

/** A screen that owns the toolbar and binds it from an ActionBarConfig. */
interface ToolbarOwner

interface ThreeDotsListener {
    fun onThreeDotsClick(view: View)
}

interface ActivityBackgroundedListener {
    /** Told on each return to the screen whether the app had been in the background. */
    fun wasInBackground(value: Boolean)
}
