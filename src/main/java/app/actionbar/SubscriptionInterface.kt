/*
 * What a subscription screen must provide: its billing helper, its two dialogs and the purchase
 * step.
 */
package app.actionbar

import app.billing.ActionBarListener

/** A screen that runs the subscription flow. */
interface SubscriptionInterface {
    fun getBillingServiceManager(): ActionBarListener
    fun showEmailConfirmationDialog()
    fun showNoSubscriptionDialog()
    fun subscribe()
}
