/*
 * Builds a non-cancellable alert whose single button forwards to the listener set through
 * setOnClickListener. newInstance stores the enterprise flag in the fragment arguments under the
 * ENTERPRISE key.
 */
package app.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import uk.co.valroro.tomiarayomi1.R

/** Tells the user that this version of the app can no longer be used; its button acts as set. */
class ForceUpgradeDialog : DialogFragment() {
    /**
     * Null until it is set, and then the button only closes the dialog.
     */
    private var onClickListener: View.OnClickListener? = null

    fun setOnClickListener(listener: View.OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses and outside touches cannot close the dialog, so the button is the only way
        // out of it.
        isCancelable = false
        // The listener is called with a null View, because the alert's button callback supplies
        // only the DialogInterface.
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.force_upgrade_message)
            .setPositiveButton(R.string.force_upgrade_button) { _, _ -> onClickListener?.onClick(null) }
            .create()
    }

    companion object {
        const val ENTERPRISE = "enterprise"

        @JvmStatic
        fun argumentsFor(enterpriseDistribution: Boolean) = Bundle().apply { putBoolean(ENTERPRISE, enterpriseDistribution) }

        @JvmStatic
        fun newInstance(enterpriseDistribution: Boolean) = ForceUpgradeDialog().apply { arguments = argumentsFor(enterpriseDistribution) }
    }
}
