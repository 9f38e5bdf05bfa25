/*
 * Wraps the store's billing for one screen. getSubscriptions turns the configuration's product ids
 * into IabSubscription objects, and purchase asks StoreBilling to buy one and calls back only on
 * success. start and release forward to setup and dispose, and activity results are only logged.
 */
package app.billing

import android.app.Activity
import android.content.Intent
import app.logging.AppLog
import uk.co.valroro.model.Configuration
import uk.co.valroro.store.StoreBilling
import uk.co.valroro.subscription.IabSubscription

/**
 * The in-app billing helper of a screen: it offers the configuration's subscriptions and buys them
 * from the store.
 */
class ActionBarListener(private val activity: Activity?) {

    interface PurchaseCallback {
        fun onPurchaseComplete()
    }

    fun setup() {}

    fun start() = setup()

    fun dispose() {}

    fun release() = dispose()

    /**
     * Returns one IabSubscription per product id, in the configuration's order; a configuration
     * with no products gives an empty list.
     */
    fun getSubscriptions(configuration: Configuration) = configuration.subscriptionProducts.map { IabSubscription(it) }

    /** The callback runs only when the store has sold the subscription. */
    fun purchase(subscription: IabSubscription, callback: PurchaseCallback) {
        if (StoreBilling.purchase(subscription.productId)) {
            callback.onPurchaseComplete()
        } else {
            // A failed or cancelled purchase is only logged, and the caller's callback hears
            // nothing.
            AppLog.log("purchase not completed", subscription.productId)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        AppLog.log("billing result", requestCode, resultCode)
    }
}
