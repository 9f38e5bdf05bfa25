/*
 * Wraps KeyboardOpenCloseDetector for a panel: a listener receives an InputPanelState on each
 * change, and isKeyboardOpen reads the detector's current open flag.
 */
package app.input

import android.view.ViewGroup
import uk.co.valroro.keyboard.KeyboardOpenCloseDetector

/** Whether the soft keyboard is open over a panel. */
class InputPanelState(val keyboardOpen: Boolean)

/** Follows the soft keyboard over a panel, through the keyboard detector. */
class InputPanel(panel: ViewGroup) {
    private val detector = KeyboardOpenCloseDetector(panel)

    fun setStateListener(listener: (InputPanelState) -> Unit) = detector.addListener { listener(InputPanelState(it.isOpen)) }

    fun isKeyboardOpen() = detector.open
}
