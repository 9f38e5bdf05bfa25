/*
 * A callback that gets an event name and its data, both as strings.
 */
package app.realtime.channel.handler

/** Handles the events of a channel subscribed to by its address. */
interface ChannelEventHandler {
    fun onEvent(event: String, data: String)
}
