package app.dialog

import androidx.fragment.app.DialogFragment
import uk.co.valroro.api.service.ConfigurationServiceUncached
import uk.co.valroro.application.DiscipleApplication

/** A dialog that reads the configuration. It asks for its fields when it is created. */
class ConfigurationDialogFragment : DialogFragment() {
    lateinit var configurationService: ConfigurationServiceUncached

    init {
        DiscipleApplication.appComponent.inject(this)
    }
}
