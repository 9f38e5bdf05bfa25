/*
 * Caches whether the user holds a purchase. refresh recomputes the flag from the latest
 * configuration and the store, and it reruns on every configuration the service emits.
 */
package app.billing

import uk.co.valroro.api.service.ConfigurationServiceUncached
import uk.co.valroro.store.StoreBilling

/**
 * Whether the user is subscribed (the store holds a purchase of one of the configuration's
 * subscriptions) and whether the app requires it (the configuration says so).
 */
class SubscriptionStatusManager(private val configurationService: ConfigurationServiceUncached) {
    /**
     * Written by refresh on the thread the configuration arrives on and read through isSubscribed,
     * so a write must be visible to other threads.
     */
    @Volatile
    private var subscribed = false

    init {
        // each new configuration may offer other subscriptions
        configurationService.asObservable().subscribe { refresh() }
    }

    fun refresh() {
        // any returns false for an empty list, so a configuration that offers no products always
        // means not subscribed.
        subscribed = configurationService.latestConfiguration.subscriptionProducts.any { StoreBilling.isPurchased(it) }
    }

    fun isSubscribed() = subscribed

    fun isSubscriptionRequired() = configurationService.latestConfiguration.subscriptionRequired
}
