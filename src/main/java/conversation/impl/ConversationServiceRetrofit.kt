/*
 * Declares the conversation server's endpoints for Retrofit 2, each returning an RxJava 2
 * Observable that sends its request when subscribed. First pages come from fixed relative paths:
 * the conversations, a conversation's messages, and friends by page and per_page. Later pages come
 * from the full address passed through @Url, which Retrofit uses in place of the base URL. The
 * writes are POSTs that add a message to a conversation, create a conversation and mark a message
 * read.
 */
package conversation.impl

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageParamsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

/**
 * The conversation server's HTTP API. The next-page calls take the absolute address from meta.next.
 */
interface ConversationServiceRetrofit {
    @POST("conversations/{conversationId}/messages")
    fun createMessage(@Path("conversationId") conversationId: String, @Body content: CreateMessageParamsDto): Observable<CreateMessageResponseDto>

    @GET
    fun conversationsNextPage(@Url url: String): Observable<ConversationsDto>

    @POST("conversations")
    fun createConversation(@Body request: CreateConversationRequestDto): Observable<ConversationResponseDto>

    @GET
    fun friendsNextPage(@Url url: String): Observable<FriendsListResponseDto>

    @GET("conversations/{conversationId}")
    fun getConversation(@Path("conversationId") conversationId: String): Observable<ConversationResponseDto>

    @GET("conversations")
    fun getConversations(): Observable<ConversationsDto>

    /**
     * page and perPage are strings and go into the query as given, e.g. "2" and "20" give
     * page=2&per_page=20.
     */
    @GET("friends")
    fun getFriends(@Query("page") page: String, @Query("per_page") perPage: String): Observable<FriendsListResponseDto>

    @GET("conversations/{conversationId}/messages")
    fun getMessages(@Path("conversationId") conversationId: String): Observable<MessagesResponseDto>

    @GET
    fun messagesNextPage(@Url url: String): Observable<MessagesResponseDto>

    /**
     * Answers the raw Response, so a failed HTTP status arrives as a value for the caller to check
     * rather than as an error on the stream.
     */
    @POST("messages/{messageId}/read")
    fun markMessageRead(@Path("messageId") messageId: String, @Body body: String): Observable<Response<ResponseBody>>
}
