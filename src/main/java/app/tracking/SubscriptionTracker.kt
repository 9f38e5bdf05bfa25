/*
 * Logs each subscription's product id through AppLog under the label "subscribed".
 */
package app.tracking

import app.logging.AppLog
import uk.co.valroro.subscription.IabSubscription

/** Records subscriptions for the app's analytics, which here is the log. */
class SubscriptionTracker {
    fun trackSubscription(subscription: IabSubscription) = AppLog.log("subscribed", subscription.productId)
}
