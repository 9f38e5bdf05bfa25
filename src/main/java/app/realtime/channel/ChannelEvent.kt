/*
 * A callback that gets one channel's event name and its raw data.
 */
package app.realtime.channel

/** A listener of one channel's raw events. */
interface ChannelEvent {
    fun onEvent(event: String, data: String)
}
