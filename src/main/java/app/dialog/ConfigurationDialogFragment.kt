/*
 * A dialog that holds the configuration service, which must be assigned before use.
 */
package app.dialog

import androidx.fragment.app.DialogFragment
import uk.co.valroro.api.service.ConfigurationServiceUncached

/** A dialog that reads the configuration. */
class ConfigurationDialogFragment : DialogFragment() {
    lateinit var configurationService: ConfigurationServiceUncached
}
