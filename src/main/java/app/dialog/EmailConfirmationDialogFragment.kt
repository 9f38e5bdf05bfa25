/*
 * A dialog that holds the email confirmation API, which must be assigned before use.
 */
package app.dialog

import androidx.fragment.app.DialogFragment
import uk.co.valroro.api.EmailConfirmationApi

/** Asks the server to confirm the user's email. */
class EmailConfirmationDialogFragment : DialogFragment() {
    lateinit var emailConfirmationApi: EmailConfirmationApi
}
