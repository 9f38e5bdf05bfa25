/*
 * Watches every global layout of the view's tree and compares the visible window frame with the
 * root height to decide whether the keyboard is showing, telling listeners only when that state
 * flips.
 */
package uk.co.valroro.keyboard

import android.graphics.Rect
import android.view.View

/** Tells when the soft keyboard opens or closes over a view: it counts as open when it covers a quarter of the screen. */
class KeyboardOpenCloseDetector(private val view: View) {
    class KeyboardStateEvent(val isOpen: Boolean)

    private val listeners = ArrayList<(KeyboardStateEvent) -> Unit>()
    var open = false
        private set

    init {
        view.viewTreeObserver.addOnGlobalLayoutListener {
            val visible = Rect().also { view.getWindowVisibleDisplayFrame(it) }
            val height = view.rootView.height
            // Example: root height 2000 and visible bottom 1400 give 600 > 500, so open; a root
            // not laid out yet, height 0, counts as closed.
            val nowOpen = height > 0 && height - visible.bottom > height / 4
            if (nowOpen != open) {
                open = nowOpen
                listeners.forEach { it(KeyboardStateEvent(open)) }
            }
        }
    }

    fun addListener(listener: (KeyboardStateEvent) -> Unit) {
        listeners += listener
    }
}
