package app.api.conversation

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Response

import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * markMessageRead wraps its result in Response<ResponseBody>, unlike the other members, which return a DTO.
 * Each list (conversations, friends, messages) has a next-page call that takes a single string in
 * place of the original ids. getFriends here takes the user id as a String plus a filter, while
 * FriendsApi takes a Long id.
 */
interface ConversationApi {
    /**
     * Create a new conversation
     */
    fun createConversation(createConversationRequest: CreateConversationRequestDto): Observable<Either<BasicError, ConversationResponseDto>>

    /**
     * Mark a message as read
     */
    fun markMessageRead(messageId: String): Observable<Either<BasicError, Response<ResponseBody>>>

    /**
     * Get a specific conversation
     */
    fun getConversation(conversationId: String): Observable<Either<BasicError, ConversationResponseDto>>

    /**
     * Get list of conversations
     */
    fun getConversations(): Observable<Either<BasicError, ConversationsDto>>

    /**
     * Go to the next page of conversations
     */
    fun conversationsNextPage(nextUrl: String): Observable<Either<BasicError, ConversationsDto>>

    /**
     * Get list of friends
     */
    fun getFriends(userId: String, filter: String): Observable<Either<BasicError, FriendsListResponseDto>>

    /**
     * Go to the next page of friends
     */
    fun friendsNextPage(nextUrl: String): Observable<Either<BasicError, FriendsListResponseDto>>

    /**
     * Get messages of a conversation
     */
    fun getMessages(conversationId: String): Observable<Either<BasicError, MessagesResponseDto>>

    /**
     * Go to the next page of messages
     */
    fun messagesNextPage(nexturl: String): Observable<Either<BasicError, MessagesResponseDto>>

    /**
     * Send a message in a specific conversation
     */
    fun createMessage(conversationId: String, createMessageRequestDto: CreateMessageRequestDto): Observable<Either<BasicError, CreateMessageResponseDto>>
}
