package app.dialog

import androidx.fragment.app.DialogFragment
import uk.co.valroro.api.EmailConfirmationApi
import uk.co.valroro.application.DiscipleApplication

/** Asks the server to confirm the user's email. It asks for its fields when it is created. */
class EmailConfirmationDialogFragment : DialogFragment() {
    lateinit var emailConfirmationApi: EmailConfirmationApi

    init {
        DiscipleApplication.appComponent.inject(this)
    }
}
