/*
 * A receiver takes raw event names with their data. The factory wraps the receiver the repository
 * built into whatever type the channel registers.
 */
package uk.co.community.app.core.repository.livestream

/**
 * Hears the events of the realtime channels it is registered with.
 */
interface StreamBroadcastReceiver {
    fun onEvent(event: String, data: String)
}

/** Makes the receiver that is registered from the one the repository builds. */
interface BroadcastReceiverFactory<R> {
    fun create(receiver: StreamBroadcastReceiverImpl): R
}
