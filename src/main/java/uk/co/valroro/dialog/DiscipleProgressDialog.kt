/*
 * A DialogFragment that shows an indeterminate ProgressBar inside an AlertDialog; whether it can
 * be cancelled is passed through the arguments Bundle.
 */
package uk.co.valroro.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/** A spinner while something runs; cancelable when asked. */
class DiscipleProgressDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Missing arguments mean the dialog is not cancelable.
        isCancelable = arguments?.getBoolean(CANCELABLE) ?: false
        return AlertDialog.Builder(requireContext()).setView(ProgressBar(requireContext())).create()
    }

    companion object {
        private const val CANCELABLE = "cancelable"

        @JvmStatic
        fun newInstance(cancelable: Boolean) = DiscipleProgressDialog().apply { arguments = Bundle().apply { putBoolean(CANCELABLE, cancelable) } }
    }
}
