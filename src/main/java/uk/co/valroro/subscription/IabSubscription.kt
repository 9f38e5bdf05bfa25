package uk.co.valroro.subscription

/** A subscription product of the store. */
class IabSubscription(val productId: String)
