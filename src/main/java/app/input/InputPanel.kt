package app.input

import android.graphics.Rect
import android.view.ViewGroup
import android.view.ViewTreeObserver

/** Whether the soft keyboard is open over a panel. */
class InputPanelState(val keyboardOpen: Boolean)

/** Follows the soft keyboard over a panel: it counts as open when it covers a quarter of the screen. */
class InputPanel(private val panel: ViewGroup) {
    private var listener: ((InputPanelState) -> Unit)? = null
    private var open = false

    init {
        panel.viewTreeObserver.addOnGlobalLayoutListener(ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect().also { panel.getWindowVisibleDisplayFrame(it) }
            val height = panel.rootView.height
            val nowOpen = height > 0 && height - visible.bottom > height / 4
            if (nowOpen != open) {
                open = nowOpen
                listener?.invoke(InputPanelState(open))
            }
        })
    }

    fun setStateListener(listener: (InputPanelState) -> Unit) {
        this.listener = listener
    }

    fun isKeyboardOpen() = open
}
