/*
 * Screens implement subscribe, and onSubscribed forwards to it by default.
 */
package app.listeners

/** A screen that is told when the user has subscribed. */
interface SubscriptionAware {
    fun subscribe()

    fun onSubscribed() = subscribe()
}
