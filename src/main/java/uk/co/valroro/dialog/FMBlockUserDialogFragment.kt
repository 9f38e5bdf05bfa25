/*
 * A framework android.app.DialogFragment, not the androidx one, whose three helpers are assigned
 * from outside.
 */
package uk.co.valroro.dialog

import android.app.DialogFragment
import app.helpers.NavHelper
import app.mobile.shared.helper.AlertHelper
import uk.co.valroro.api.service.IgnoreUserService

/** Blocks a user in friends and messages. */
class FMBlockUserDialogFragment : DialogFragment() {
    /**
     * Each lateinit field throws if read before assignment.
     */
    lateinit var navHelper: NavHelper
    lateinit var ignoreUserService: IgnoreUserService
    lateinit var alertHelper: AlertHelper
}
