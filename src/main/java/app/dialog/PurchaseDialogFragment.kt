/*
 * A dialog fragment holding the main and purchase APIs, the session, the billing store and the
 * uncached configuration service; each lateinit field must be assigned before it is read.
 */
package app.dialog

import androidx.fragment.app.DialogFragment
import app.mobile.shared.data.SessionManager
import app.mobile.shared.data.billing.BillingRepository
import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.api.PurserApi
import uk.co.valroro.api.service.ConfigurationServiceUncached

/** The purchase dialog. */
class PurchaseDialogFragment : DialogFragment() {
    lateinit var api: DiscipleApi
    lateinit var purserApi: PurserApi
    lateinit var sessionManager: SessionManager
    lateinit var billingRepository: BillingRepository
    lateinit var configurationService: ConfigurationServiceUncached
}
