/*
 * Stand-in for the realtime channel service (a host that cannot be had here): an in-process
 * client. It follows the channels the app subscribes to and hands every event published on one of
 * them (the backend stand-in publishes a "message" event when a message is created) to the
 * receiver registered with it last. The calls that only a real service could answer get plain answers.
 */
package uk.co.valroro.backend

import app.api.messaging.MessagingChannelApi
import app.realtime.channel.ChannelEvent
import app.realtime.channel.handler.ChannelEventHandler
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.Collections
import uk.co.community.app.core.repository.livestream.StreamBroadcastReceiver
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.LiveStreamStateDto

class ChannelStandIn : MessagingChannelApi<Any> {

    private val channels = Collections.synchronizedSet(HashSet<String>())
    /** The client's one receiver: registering another replaces it. */
    @Volatile private var receiver: StreamBroadcastReceiver? = null
    private val listeners = Collections.synchronizedList(ArrayList<ChannelEvent>())
    private val messages = PublishSubject.create<String>()
    @Volatile private var connected = true

    init {
        current = this
    }

    private fun deliver(channel: String, event: String, data: String) {
        if (!connected || channel !in channels) return
        if (event == "message") messages.onNext(data)
        listeners.toList().forEach { it.onEvent(event, data) }
        receiver?.onEvent(event, data)
    }

    override fun register(receiver: Any) {
        this.receiver = receiver as StreamBroadcastReceiver
    }

    override fun onChannelUpdate(options: String, channel: ChannelDto) {
        channels += options
    }

    override fun subscribeChannel(url: String, random: Boolean, args: ChannelEventHandler) {
        channels += url
        listeners += object : ChannelEvent {
            override fun onEvent(event: String, data: String) = args.onEvent(event, data)
        }
    }

    override fun onChannelMessage(channel: ChannelDto, message: String) = channels.toList().forEach { deliver(it, "message", message) }

    override fun addListener(observable: ChannelEvent) {
        listeners += observable
    }

    override fun removeListener(observable: ChannelEvent) {
        listeners -= observable
    }

    override fun asObservable(): Observable<String> = messages

    override fun reset() {
        channels.clear()
        receiver = null
        listeners.clear()
    }

    override fun connect() {
        connected = true
    }

    override fun disconnect() {
        connected = false
    }

    override fun createChatSession(): Observable<Either<BasicError, ChatSessionResponseDto>> = Observable.just(Either.Right(ChatSessionResponseDto()))

    override fun sendTypingIndicator(userId: Long, channelType: String): Observable<Either<BasicError, Boolean>> = Observable.just(Either.Right(true))

    override fun isOnline(userId: Long): Observable<Either<BasicError, Boolean>> = Observable.just(Either.Right(false))

    override fun getMessageCount(channel: ChannelDto): Observable<Int> = Observable.just(0)

    override fun getUnreadCount(channel: ChannelDto): Observable<Int> = Observable.just(0)

    override fun getLiveStreamState() = LiveStreamStateDto()

    override fun onChannelOpened(channel: ChannelDto) {}
    override fun onChannelRemoved(id: String, channel: ChannelDto) {}
    override fun onChannelClosed(channel: ChannelDto) {}
    override fun onChannelError(channel: ChannelDto) {}
    override fun onChannelSync(channel: ChannelDto) {}

    companion object {
        /** The client of the app running in this process: a newer app's client replaces an older one's. */
        @Volatile private var current: ChannelStandIn? = null

        /** Publishes an event on a channel: the client hears it if it follows the channel. */
        @JvmStatic
        fun publish(channel: String, event: String, data: String) = current?.deliver(channel, event, data)
    }
}
