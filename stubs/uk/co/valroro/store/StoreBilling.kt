/*
 * Stand-in for the app store's billing service (not rebuilt here). It answers unpaid: nothing is
 * bought and a purchase request is refused, unless a test's own call has set a purchase with
 * setPurchasedForTest.
 */
package uk.co.valroro.store

import java.util.Collections

object StoreBilling {
    private val purchased: MutableSet<String> = Collections.synchronizedSet(HashSet())

    /** Buys a product: true only when the store holds a purchase of it. */
    fun purchase(productId: String): Boolean = productId in purchased

    fun isPurchased(productId: String): Boolean = productId in purchased

    /** For tests only: the store holds a purchase of the product from now on. */
    fun setPurchasedForTest(productId: String?) {
        if (productId == null) purchased.clear() else purchased += productId
    }
}
