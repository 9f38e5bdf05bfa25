/*
 * Declares the conversation data layer behind three paged lists and single-conversation lookups.
 * The list methods return nothing and the data streams are PublishSubjects, which do not replay. A
 * subscriber therefore sees only pages loaded after it subscribed, so it must subscribe before
 * calling a get or nextPage method. Lookups and creation answer directly with an Either holding a
 * BasicError or the Conversation.
 */
package conversation.repository.impl

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import uk.co.community.app.core.kernel.model.entity.Friend
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.conversation.model.Conversation
import uk.co.valroro.disciple.core.repository.conversation.model.ConversationMessage
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto

/**
 * Conversations, their messages and the user's friends, each a paged list whose events come on
 * its data stream; and the realtime updates of a conversation.
 */
interface ConversationsRepository {
    fun conversationsData(): PublishSubject<EndlessList<Conversation>>
    fun conversationsNextPage()
    fun getConversations()
    fun messagesData(): PublishSubject<EndlessList<ConversationMessage>>
    fun getMessages(conversationId: String)
    fun messagesNextPage()
    fun friendsData(): PublishSubject<EndlessList<Friend>>
    fun getFriends(page: String, perPage: String)
    fun friendsNextPage()
    fun getConversation(conversationId: String): Observable<Either<BasicError, Conversation>>
    fun createConversation(recipientIds: List<Long>): Observable<Either<BasicError, Conversation>>
    fun createMessage(conversationId: String, content: String)
    fun markMessageRead(messageId: String)
    fun subscribeToChannel(channelName: String, channel: ChannelDto)
    /**
     * hdForId turns a stream id into its address, the way StreamBroadcastReceiverImpl uses it for
     * stream_started events.
     */
    fun registerBroadcastReceiver(conversationId: String, hdForId: (String) -> String)
}
