package app.dialog

import app.helpers.UserHelper
import app.mobile.shared.edit.EditDialogFragment
import uk.co.valroro.api.service.ChangeDisplayNameService
import uk.co.valroro.model.User
import uk.co.valroro.application.DiscipleApplication

/** Changes the user's display name. It asks for its fields when it is created. */
class ChangeDisplayNameDialogFragment : EditDialogFragment<User>() {
    lateinit var changeDisplayNameService: ChangeDisplayNameService
    lateinit var userHelper: UserHelper

    init {
        DiscipleApplication.appComponent.inject(this)
    }
}
