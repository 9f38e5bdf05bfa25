/*
 * Holds the API clients, trackers and configuration service a dialog needs. All are lateinit, so
 * each must be assigned before first use, or reading it throws
 * UninitializedPropertyAccessException.
 */
package app.dialog

import androidx.fragment.app.DialogFragment
import app.tracking.SubscriptionTracker
import app.tracking.events.EventTracker
import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.api.PurserApi
import uk.co.valroro.api.service.ConfigurationServiceUncached

/** A dialog that talks to the app's servers. */
class ApiFragment : DialogFragment() {
    lateinit var discipleApi: DiscipleApi
    lateinit var purserApi: PurserApi
    lateinit var subscriptionTracker: SubscriptionTracker
    lateinit var eventTracker: EventTracker
    lateinit var configurationService: ConfigurationServiceUncached
}
