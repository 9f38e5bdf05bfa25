/*
 * Two animator listeners for a circular reveal: the closing one hides the view and finishes the
 * activity, and the opening one asks the focused view to take focus again.
 */
package app.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.view.View

/** At the end of the closing reveal the content is hidden and the screen finishes. */
class CircularRevealCloseListener(private val activity: Activity, private val view: View) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.visibility = View.INVISIBLE
        activity.finish()
        // Zero animations suppress the activity's exit transition, so the reveal is the only
        // transition seen.
        activity.overridePendingTransition(0, 0)
    }
}

/** At the end of the opening reveal the screen gets its input focus. */
class CircularRevealOpenListener(private val activity: Activity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Does nothing when no view has focus.
        activity.currentFocus?.requestFocus()
    }
}
