/*
 * A generic realtime client with which receivers of type T register.
 */
package app.realtime.channel.client

/** A realtime channel client: receivers registered with it hear the channels' events. */
interface ChannelService<T : Any> {
    fun register(receiver: T)
}
