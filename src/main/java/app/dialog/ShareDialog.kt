/*
 * Shows an email confirmation message built from the email in the arguments, with an OK button
 * that only closes it. showEmailConfirmation creates, fills and shows the dialog in one call.
 */
package app.dialog

import androidx.appcompat.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import uk.co.valroro.tomiarayomi1.R

/** Asks the user to confirm their email address. */
class ShareDialog : DialogFragment() {
    /**
     * Missing arguments or a null email put an empty string into the message.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(requireContext())
        .setMessage(getString(R.string.email_confirmation_message, arguments?.getString(EMAIL) ?: ""))
        .setPositiveButton(R.string.ok, null)
        .create()

    companion object {
        private const val EMAIL = "email"

        // The dialog is shown under the tag emailConfirmation, so the fragment manager can find it
        // by that tag.
        @JvmStatic
        fun showEmailConfirmation(email: String?, fragmentManager: FragmentManager) =
            ShareDialog().apply { arguments = Bundle().apply { putString(EMAIL, email) } }.show(fragmentManager, "emailConfirmation")
    }
}
