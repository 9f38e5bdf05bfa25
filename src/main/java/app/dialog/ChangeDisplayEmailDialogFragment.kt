/*
 * An edit dialog for a String value that holds the email-change and account services; both must be
 * assigned before use.
 */
package app.dialog

import app.mobile.shared.edit.EditDialogFragment
import uk.co.valroro.api.service.ChangeDisplayEmailService
import uk.co.valroro.api.service.UserAccountService

/** Changes the user's email. */
class ChangeDisplayEmailDialogFragment : EditDialogFragment<String>() {
    lateinit var changeDisplayEmailService: ChangeDisplayEmailService
    lateinit var userAccountService: UserAccountService
}
