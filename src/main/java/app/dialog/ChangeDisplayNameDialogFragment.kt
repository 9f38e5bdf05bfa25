/*
 * An edit dialog for a User value that holds the name-change service and the user helper; both
 * must be assigned before use.
 */
package app.dialog

import app.helpers.UserHelper
import app.mobile.shared.edit.EditDialogFragment
import uk.co.valroro.api.service.ChangeDisplayNameService
import uk.co.valroro.model.User

/** Changes the user's display name. */
class ChangeDisplayNameDialogFragment : EditDialogFragment<User>() {
    lateinit var changeDisplayNameService: ChangeDisplayNameService
    lateinit var userHelper: UserHelper
}
