package uk.co.valroro.dialog

import android.app.DialogFragment
import app.helpers.NavHelper
import app.mobile.shared.helper.AlertHelper
import uk.co.valroro.api.service.IgnoreUserService
import uk.co.valroro.application.DiscipleApplication

/** Blocks a user in friends and messages. It asks for its fields when it is created. */
class FMBlockUserDialogFragment : DialogFragment() {
    lateinit var navHelper: NavHelper
    lateinit var ignoreUserService: IgnoreUserService
    lateinit var alertHelper: AlertHelper

    init {
        DiscipleApplication.appComponent.inject(this)
    }
}
