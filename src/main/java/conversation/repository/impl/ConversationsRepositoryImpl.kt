/*
 * Loads conversations, friends and messages from the conversation API into three paged list
 * managers, and turns their results into list events that callers read through the matching Data
 * methods. Each load runs on the io scheduler. First-page calls replace a list, and NextPage calls
 * add to it using the page key the manager keeps from the last response. Two single-item calls,
 * getConversation and createConversation, instead return Observables of mapped models for the
 * caller to subscribe to. A registered broadcast receiver and createMessage both feed back into
 * getMessages, so a new message or a sent message reloads the first page of messages.
 */
package conversation.repository.impl

import android.util.Log
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageParamsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.community.app.core.kernel.connection.ReconnectPolicy
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.list.EndlessListManagerImpl
import uk.co.valroro.disciple.core.kernel.logger.DiscipleLogger
import uk.co.community.app.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.rightOrNull
import uk.co.community.app.core.repository.conversation.data.mapper.ConversationMapper
import uk.co.community.app.core.repository.livestream.BroadcastReceiverFactory
import uk.co.community.app.core.repository.livestream.ChannelListener
import uk.co.community.app.core.repository.livestream.DataListener
import uk.co.community.app.core.repository.livestream.MessageListener
import uk.co.community.app.core.repository.livestream.StreamBroadcastReceiver
import uk.co.community.app.core.repository.livestream.StreamBroadcastReceiverImpl
import uk.co.community.app.core.repository.livestream.StreamListener
import app.api.conversation.ConversationApi
import app.api.messaging.MessagingChannelApi

class ConversationsRepositoryImpl<T>(
    private val logger: DiscipleLogger,
    private val messagingService: MessagingChannelApi<Any>,
    private val conversationService: ConversationApi,
    private val receiverFactory: BroadcastReceiverFactory<StreamBroadcastReceiver>
) : ConversationsRepository {

    /**
     * Each manager is the only state per list, holding its items and the key for the next page.
     * The get and NextPage methods of the same kind write to it from io threads, and the Data
     * methods expose its events.
     */
    private val conversationsListManager: EndlessListManager<Conversation> = EndlessListManagerImpl()
    private val messagesListManager: EndlessListManager<ConversationMessage> = EndlessListManagerImpl()
    private val friendsListManager: EndlessListManager<Friend> = EndlessListManagerImpl()

    /**
     * Stays null until registerBroadcastReceiver runs. Each later call overwrites it with the
     * newest receiver built by the factory.
     */
    var receiver: StreamBroadcastReceiver? = null

    override fun conversationsData() = conversationsListManager.events()

    /**
     * A null key skips the request entirely, so nothing is marked loading and no event is sent.
     * For example, if getConversations stored next = "2", this call requests page "2", appends the
     * mapped conversations and stores that response's meta.next for the call after.
     */
    override fun conversationsNextPage() {
        conversationsListManager.nextPageKey()?.let {
            conversationsListManager.markLoading()
            conversationService.conversationsNextPage(it)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<Either<BasicError, ConversationsDto>> {
                    override fun accept(result: Either<BasicError, ConversationsDto>) {
                        // A failed request ends the load: the list is sent again as it was
                        val dto = result.rightOrNull() ?: return conversationsListManager.append(emptyList(), conversationsListManager.nextPageKey())
                        // meta.next becomes the key handed to the manager with this page's items.
                        val pagination = dto.meta
                        val conversation = ConversationMapper.toConversations(dto)
                        conversationsListManager.append(conversation, pagination.next)
                    }
                })
        }
    }

    override fun friendsNextPage() {
        friendsListManager.nextPageKey()?.let {
            friendsListManager.markLoading()
            conversationService.friendsNextPage(it)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<Either<BasicError, FriendsListResponseDto>>{
                    override fun accept(result: Either<BasicError, FriendsListResponseDto>) {
                        // A failed request ends the load: the list is sent again as it was
                        val dto = result.rightOrNull() ?: return friendsListManager.append(emptyList(), friendsListManager.nextPageKey())
                        val pagination = dto.meta
                        val friends = ConversationMapper.toFriends(dto)
                        friendsListManager.append(friends, pagination.next)
                    }

                })
        }
    }

    /**
     * The request runs only when the caller subscribes. A failure comes through as the same Left,
     * and a success is mapped to one Conversation.
     */
    override fun getConversation(conversationId: String) = conversationService
        .getConversation(conversationId)
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map(ConversationResponseMapper.instance)

    /**
     * Always sends the request, with no page-key guard or markLoading. On success it swaps the
     * whole list for the first page and resets the stored key to meta.next, so paging starts over
     * from there.
     */
    override fun getConversations() {
        conversationService
            .getConversations()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Consumer<Either<BasicError, ConversationsDto>> {
                override fun accept(result: Either<BasicError, ConversationsDto>) {
                    // A failed request ends the load: the list is sent again as it was
                    val dto = result.rightOrNull() ?: return conversationsListManager.append(emptyList(), conversationsListManager.nextPageKey())
                    val pagination = dto.meta
                    val conversations = ConversationMapper.toConversations(dto)
                    conversationsListManager.replace(conversations, pagination.next)
                }
            })
    }

    /**
     * page and perPage go to the API as given. Whatever page comes back replaces the friends list
     * rather than being added to it.
     */
    override fun getFriends(page: String, perPage: String) {
        conversationService
            .getFriends(page, perPage)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Consumer<Either<BasicError, FriendsListResponseDto>> {
                override fun accept(result: Either<BasicError, FriendsListResponseDto>) {
                    // A failed request ends the load: the list is sent again as it was
                    val dto = result.rightOrNull() ?: return friendsListManager.append(emptyList(), friendsListManager.nextPageKey())
                    val pagination = dto.meta
                    val friendships = dto.friendships
                    val friends = ConversationMapper.toFriends(dto)
                    friendsListManager.replace(friends, pagination.next)
                }
            })
    }

    /**
     * This is also the reload path for incoming channel messages and sent messages. Every call
     * fires its own request and replaces the list with the first page. If two overlap, the list
     * shows whichever response is handled last.
     */
    override fun getMessages(conversationId: String) {
        conversationService
            .getMessages(conversationId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object : Consumer<Either<BasicError, MessagesResponseDto>> {
                override fun accept(result: Either<BasicError, MessagesResponseDto>) {
                    // A failed request ends the load: the list is sent again as it was
                    val dto = result.rightOrNull() ?: return messagesListManager.append(emptyList(), messagesListManager.nextPageKey())
                    val pagination = dto.meta
                    val messages = ConversationMapper.toMessages(dto)
                    messagesListManager.replace(messages, pagination.next)

                }
            })
    }

    override fun friendsData() = friendsListManager.events()

    override fun messagesData() = messagesListManager.events()

    /**
     * Same paging flow as conversationsNextPage, but for the messages of whichever conversation
     * the last getMessages call loaded.
     */
    override fun messagesNextPage() {
        messagesListManager.nextPageKey()?.let {
            messagesListManager.markLoading()
            conversationService.messagesNextPage(it)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<Either<BasicError, MessagesResponseDto>> {
                    override fun accept(result: Either<BasicError, MessagesResponseDto>) {
                        // A failed request ends the load: the list is sent again as it was
                        val dto = result.rightOrNull() ?: return messagesListManager.append(emptyList(), messagesListManager.nextPageKey())
                        val pagination = dto.meta
                        val messages = ConversationMapper.toMessages(dto)
                        messagesListManager.append(messages, pagination.next)
                    }
                })
        }
    }

    /**
     * Only logs and forwards the channel to the messaging service. No list here changes.
     */
    override fun subscribeToChannel(channelName: String, channel: ChannelDto) {
        logger.log("PreviewCardRepositoryImpl", "subscribe ${channelName} ${channel}")
        messagingService.onChannelUpdate(channelName, channel)
    }

    /**
     * Builds a receiver in which only the MessageListener acts; every other callback ignores its
     * input. hdForId is wrapped and passed through unchanged. The built receiver goes to the
     * factory, and the factory's result is both stored in the receiver field and registered with
     * the messaging service. The stored value is non-null at that point because it was set inside
     * also.
     */
    override fun registerBroadcastReceiver(conversationId: String, hdForId: (String) -> String) {
        StreamBroadcastReceiverImpl(
            logger, { hdForId(it) }, object : StreamListener {
                override fun onStreamReady(url: String, streamId: String) {
                    // do nothing
                }

                override fun onStreamStarted() {
                    // do nothing
                }

                override fun onStreamEnded() {
                    // do nothing
                }
            }, object : DataListener {
                override fun onData(data: String) {
                    // do nothing
                }
            }, object : MessageListener {
                override fun onMessage(data: String) {
                    // An empty payload is ignored. Any other payload is not parsed, and it simply
                    // reloads the first page of messages for the conversationId captured at
                    // registration.
                    if (data.isEmpty()) return

                    getMessages(conversationId)
                }
            }, object : ChannelListener {
                override fun onConnected() {
                    // do nothing
                }

                override fun onError(msg: String) {
                    // do nothing
                }

                override fun onConnectionChanged(connected: Boolean) {
                    // do nothing
                }

            }, ReconnectPolicy()
        ).also { receiver = receiverFactory.create(it) }
            .run { messagingService.register(receiver!!) }
    }

    /**
     * conversationId must parse as a Long, e.g. "42" becomes 42L. A non-numeric id throws while
     * building the request, before anything is sent. CreateMessageResultHandler turns both a Right
     * and a Left into Unit, so the reload below runs whether or not the send succeeded.
     */
    override fun createMessage(conversationId: String, content: String) {
        conversationService.createMessage(
            conversationId, CreateMessageRequestDto(
                conversationId.toLong(), CreateMessageParamsDto(content)
            )
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map(CreateMessageResultHandler.instance)
            .subscribe(object : Consumer<Unit> {
                override fun accept(t: Unit) {
                    // reload the conversation's messages once the message is sent
                    getMessages(conversationId)
                }
            })
    }

    /**
     * The recipient ids go into the request as given. The caller must subscribe for the request to
     * run, and the response is mapped like getConversation's, with errors passed on.
     */
    override fun createConversation(recipientIds: List<Long>): Observable<Either<BasicError, Conversation>> = conversationService
        .createConversation(CreateConversationRequestDto(recipientIds))
        .subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map(ConversationResponseTransformer.instance)

    /**
     * The outcome is never inspected. The same log line is written for a success and for a Left.
     */
    override fun markMessageRead(messageId: String) {
        conversationService.markMessageRead(messageId)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(object :  Consumer<Either<BasicError, Response<ResponseBody>>> {
                override fun accept(result: Either<BasicError, Response<ResponseBody>>) {
                    Log.e("XXX", "marked ${messageId}")
                }

            })
    }

    /**
     * Stateless, so the single shared instance serves every getConversation call.
     */
    private class ConversationResponseMapper :
        Function<Either<BasicError, ConversationResponseDto>, Either<BasicError, Conversation>> {

        companion object {
            val instance = ConversationResponseMapper()
        }

        /**
         * The cast to Left depends on rightOrNull() returning null only when the Either is a Left.
         */
        override fun apply(it: Either<BasicError, ConversationResponseDto>): Either<BasicError, Conversation> {
            // A failed request passes its error on
            val dto = it.rightOrNull() ?: return it as Either.Left<BasicError>
            val conversation = ConversationMapper.toConversation(dto)
            return Either.Right(conversation)
        }

    }

    /**
     * Maps a successful response's message with ConversationMapper.toMessage but discards the
     * result. Any input, success or error, yields Unit.
     */
    private class CreateMessageResultHandler : Function<Either<BasicError, CreateMessageResponseDto>, Unit> {
        companion object {
            val instance = CreateMessageResultHandler()
        }

        private fun handleCreateMessageResponse(it: Either<BasicError, CreateMessageResponseDto>) {
            it.rightOrNull()?.let { ConversationMapper.toMessage(it.message) }
        }

        override fun apply(it: Either<BasicError, CreateMessageResponseDto>) =
            handleCreateMessageResponse(it)
    }

    /**
     * Same mapping as ConversationResponseMapper: a failed request passes its error on.
     */
    private class ConversationResponseTransformer :
            Function<Either<BasicError, ConversationResponseDto>, Either<BasicError, Conversation>> {

        companion object {
            val instance = ConversationResponseTransformer()
        }

        override fun apply(it: Either<BasicError, ConversationResponseDto>): Either<BasicError, Conversation> {
            // The same cast to Left as in ConversationResponseMapper, relying on a null from
            // rightOrNull() meaning a Left. This instance is used only by createConversation.
            val dto = it.rightOrNull() ?: return it as Either.Left<BasicError>
            val conversation = ConversationMapper.toConversation(dto)
            return Either.Right(conversation)
        }
    }

    companion object

}
