/*
 * Combines request-style chat calls with lifecycle methods for a realtime channel connection. The
 * chat calls return an Observable of Either with BasicError on the left. The interface also
 * extends ChannelService for T and adds connect and disconnect, listener registration and channel
 * subscription. It also declares per-channel callbacks for open, update, message, sync, error,
 * close and removal.
 */
package app.api.messaging

import io.reactivex.Observable

import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import app.realtime.channel.ChannelEvent
import app.realtime.channel.handler.ChannelEventHandler
import app.realtime.channel.client.ChannelService

/**
 * T is bounded by Any, so it cannot be a nullable type.
 */
interface MessagingChannelApi<T : Any> : ChannelService<T> {

    fun createChatSession(): Observable<Either<BasicError, ChatSessionResponseDto>>

    /**
     * User ids are Long here, and the result is only a Boolean flag.
     */
    fun sendTypingIndicator(userId: Long, channelType: String): Observable<Either<BasicError, Boolean>>

    fun isOnline(userId: Long): Observable<Either<BasicError, Boolean>>

    /**
     * The counts come as Observable<Int> without Either, so there is no BasicError path for them.
     */
    fun getMessageCount(channel: ChannelDto): Observable<Int>

    fun getUnreadCount(channel: ChannelDto): Observable<Int>

    /**
     * This returns the state directly rather than through Observable.
     */
    fun getLiveStreamState(): LiveStreamStateDto

    fun onChannelUpdate(options: String, channel: ChannelDto)

    fun onChannelMessage(channel: ChannelDto, message: String)

    fun subscribeChannel(url: String, random: Boolean, args: ChannelEventHandler)

    fun reset()

    fun addListener(observable: ChannelEvent)

    fun removeListener(observable: ChannelEvent)

    fun disconnect()

    fun connect()

    /**
     * Exposes a stream of plain Strings, separate from the typed Either results above.
     */
    fun asObservable(): Observable<String>

    fun onChannelOpened(channel: ChannelDto)
    /**
     * Only this callback receives an id string besides the channel.
     */
    fun onChannelRemoved(id: String, channel: ChannelDto)
    fun onChannelClosed(channel: ChannelDto)
    fun onChannelError(channel: ChannelDto)
    fun onChannelSync(channel: ChannelDto)
}
