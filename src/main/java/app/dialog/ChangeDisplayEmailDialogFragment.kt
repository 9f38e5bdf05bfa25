package app.dialog

import app.mobile.shared.edit.EditDialogFragment
import uk.co.valroro.api.service.ChangeDisplayEmailService
import uk.co.valroro.api.service.UserAccountService
import uk.co.valroro.application.DiscipleApplication

/** Changes the user's email. It asks for its fields when it is created. */
class ChangeDisplayEmailDialogFragment : EditDialogFragment<String>() {
    lateinit var changeDisplayEmailService: ChangeDisplayEmailService
    lateinit var userAccountService: UserAccountService

    init {
        DiscipleApplication.appComponent.inject(this)
    }
}
