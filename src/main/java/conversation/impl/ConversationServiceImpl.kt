/*
 * Adapts a Retrofit-backed conversation API to the ConversationService contract by turning each
 * call's Observable into one that carries Either values instead of error signals. Every public
 * method passes its arguments to the matching ConversationServiceRetrofit call. It then applies a
 * success mapper with map and an error mapper with onErrorReturn. The mappers are stateless
 * singleton objects, one pair per endpoint, so all subscriptions can share them. Because
 * onErrorReturn catches everything upstream, including exceptions thrown inside map, a subscriber
 * sees one Failure item followed by completion rather than onError.
 */
package conversation.impl

import io.reactivex.Observable
import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.service.conversation.ConversationService
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.ConversationsDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateConversationRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageRequestDto
import uk.co.valroro.disciple.core.service.conversation.dto.CreateMessageResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.FriendsListResponseDto
import uk.co.valroro.disciple.core.service.conversation.dto.MessagesResponseDto

/**
 * Holds no state besides the injected retrofit interface, and each method only builds an operator
 * chain on the Observable that interface returns.
 */
class ConversationServiceImpl(val retrofit: ConversationServiceRetrofit) : ConversationService {
    /**
     * Only the content field of the request DTO is sent; the conversation id goes as a separate
     * argument.
     */
    override fun createMessage(conversationId: String, content: CreateMessageRequestDto):
            Observable<Either<BasicError, CreateMessageResponseDto>> = retrofit.createMessage(conversationId, content.content)
            .map(CreateMessageSuccessMapper).onErrorReturn(CreateMessageErrorMapper)

    /**
     * Paging here takes a complete url rather than page numbers and hands it to retrofit
     * unchanged; the result type matches getConversations, so both can feed the same consumer.
     */
    override fun conversationsNextPage(url: String): Observable<Either<BasicError, ConversationsDto>> = retrofit.conversationsNextPage(url)
            .map(ConversationsNextPageSuccessMapper).onErrorReturn(ConversationsNextPageErrorMapper)

    /**
     * Unlike createMessage, the whole request DTO is forwarded as is.
     */
    override fun createConversation(createConversationRequest: CreateConversationRequestDto):
            Observable<Either<BasicError, ConversationResponseDto>> = retrofit.createConversation(createConversationRequest)
            .map(CreateConversationSuccessMapper).onErrorReturn(CreateConversationErrorMapper)

    /**
     * Friends paging follows the same url-based pattern as conversationsNextPage and shares its
     * result type with getFriends.
     */
    override fun friendsNextPage(url: String): Observable<Either<BasicError, FriendsListResponseDto>> = retrofit.friendsNextPage(url)
            .map(FriendsNextPageSuccessMapper).onErrorReturn(FriendsNextPageErrorMapper)

    override fun getConversation(conversationId: String): Observable<Either<BasicError, ConversationResponseDto>> = retrofit.getConversation(conversationId)
            .map(GetConversationSuccessMapper).onErrorReturn(GetConversationErrorMapper)

    override fun getConversations(): Observable<Either<BasicError, ConversationsDto>> = retrofit.getConversations()
            .map(GetConversationsSuccessMapper).onErrorReturn(GetConversationsErrorMapper)

    /**
     * page and perPage are strings passed through without parsing or range checks, so a bad value
     * surfaces only as whatever error the retrofit call raises, which then becomes a Failure.
     */
    override fun getFriends(page: String, perPage: String): Observable<Either<BasicError, FriendsListResponseDto>> = retrofit.getFriends(page, perPage)
            .map(GetFriendsSuccessMapper).onErrorReturn(GetFriendsErrorMapper)

    override fun getMessages(conversationId: String): Observable<Either<BasicError, MessagesResponseDto>> = retrofit.getMessages(conversationId)
            .map(GetMessagesSuccessMapper).onErrorReturn(GetMessagesErrorMapper)

    override fun messagesNextPage(url: String): Observable<Either<BasicError, MessagesResponseDto>> = retrofit.messagesNextPage(url)
            .map(MessagesNextPageSuccessMapper).onErrorReturn(MessagesNextPageErrorMapper)

    /**
     * The caller supplies only the message id; the second retrofit argument is a fixed empty
     * string.
     */
    override fun markMessageRead(messageId: String): Observable<Either<BasicError, Response<ResponseBody>>> = retrofit.markMessageRead(messageId, "")
            .map(MarkMessageReadSuccessMapper).onErrorReturn(MarkMessageReadErrorMapper)

    /**
     * Success mappers wrap the payload in Either.EitherRight without inspecting or copying it.
     */
    object CreateMessageSuccessMapper : Function<CreateMessageResponseDto, Either<BasicError, CreateMessageResponseDto>> {
        override fun apply(it: CreateMessageResponseDto): Either<BasicError, CreateMessageResponseDto> = Either.EitherRight(it)
    }

    /**
     * Builds a BasicError with code -1 for every throwable, replaces a null localizedMessage with
     * an empty string, and keeps the throwable as the third argument so callers can still reach
     * the cause. The declared return type Either.Failure<BasicError> is narrower than the
     * interface's Either, which compiles only because Failure is a subtype for any right-hand
     * type.
     */
    object CreateMessageErrorMapper : Function<Throwable, Either<BasicError, CreateMessageResponseDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }

    object ConversationsNextPageSuccessMapper : Function<ConversationsDto, Either<BasicError, ConversationsDto>> {
        override fun apply(it: ConversationsDto): Either<BasicError, ConversationsDto> = Either.EitherRight(it)
    }

    /**
     * Same conversion as CreateMessageErrorMapper; only the right-hand type differs, which is why
     * each endpoint needs its own object.
     */
    object ConversationsNextPageErrorMapper : Function<Throwable, Either<BasicError, ConversationsDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }

    object CreateConversationSuccessMapper : Function<ConversationResponseDto, Either<BasicError, ConversationResponseDto>> {
        override fun apply(it: ConversationResponseDto): Either<BasicError, ConversationResponseDto> = Either.EitherRight(it)
    }

    /**
     * A failed creation yields the same -1 code as a failed fetch, so callers cannot tell the
     * cases apart by code alone.
     */
    object CreateConversationErrorMapper : Function<Throwable, Either<BasicError, ConversationResponseDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }

    object FriendsNextPageSuccessMapper : Function<FriendsListResponseDto, Either<BasicError, FriendsListResponseDto>> {
        override fun apply(it: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> = Either.EitherRight(it)
    }

    /**
     * Written on a single line but behaves exactly like the other error mappers.
     */
    object FriendsNextPageErrorMapper : Function<Throwable, Either<BasicError, FriendsListResponseDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage ?: "", it))
    }

    object GetConversationSuccessMapper : Function<ConversationResponseDto, Either<BasicError, ConversationResponseDto>> {
        override fun apply(it: ConversationResponseDto): Either<BasicError, ConversationResponseDto> = Either.EitherRight(it)
    }

    /**
     * Shares ConversationResponseDto with CreateConversationErrorMapper yet stays a separate
     * object, so either endpoint's mapping can change without affecting the other.
     */
    object GetConversationErrorMapper : Function<Throwable, Either<BasicError, ConversationResponseDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }

    object GetConversationsSuccessMapper : Function<ConversationsDto, Either<BasicError, ConversationsDto>> {
        override fun apply(it: ConversationsDto): Either<BasicError, ConversationsDto> = Either.EitherRight(it)
    }

    /**
     * Failures on the first conversations page and on later pages produce identical BasicError
     * values.
     */
    object GetConversationsErrorMapper : Function<Throwable, Either<BasicError, ConversationsDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }

    object GetFriendsSuccessMapper : Function<FriendsListResponseDto, Either<BasicError, FriendsListResponseDto>> {
        override fun apply(it: FriendsListResponseDto): Either<BasicError, FriendsListResponseDto> = Either.EitherRight(it)
    }

    /**
     * Invalid page arguments from getFriends end up here as an ordinary -1 Failure.
     */
    object GetFriendsErrorMapper : Function<Throwable, Either<BasicError, FriendsListResponseDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage ?: "", it))
    }

    object GetMessagesSuccessMapper : Function<MessagesResponseDto, Either<BasicError, MessagesResponseDto>> {
        override fun apply(it: MessagesResponseDto): Either<BasicError, MessagesResponseDto> = Either.EitherRight(it)
    }

    /**
     * The message list for getMessages fails with the same shape as messagesNextPage.
     */
    object GetMessagesErrorMapper : Function<Throwable, Either<BasicError, MessagesResponseDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }

    /**
     * This mapper wraps whatever Response arrives without checking its status code, so callers
     * must inspect the wrapped Response themselves.
     */
    object MarkMessageReadSuccessMapper : Function<Response<ResponseBody>, Either<BasicError, Response<ResponseBody>>> {
        override fun apply(it: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> = Either.EitherRight(it)
    }

    /**
     * A network failure and an exception thrown by the success mapper both become the same -1
     * Failure here; only the wrapped throwable distinguishes them.
     */
    object MarkMessageReadErrorMapper : Function<Throwable, Either<BasicError, Response<ResponseBody>>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }

    /**
     * Pairs with messagesNextPage; its output type matches GetMessagesSuccessMapper, so paged and
     * first-page results look the same to subscribers.
     */
    object MessagesNextPageSuccessMapper : Function<MessagesResponseDto, Either<BasicError, MessagesResponseDto>> {
        override fun apply(it: MessagesResponseDto): Either<BasicError, MessagesResponseDto> = Either.EitherRight(it)
    }

    /**
     * Last of the per-endpoint error mappers; any new endpoint would need its own pair following
     * this same pattern.
     */
    object MessagesNextPageErrorMapper : Function<Throwable, Either<BasicError, MessagesResponseDto>> {
        override fun apply(it: Throwable): Either.Failure<BasicError> = Either.Failure(BasicError(-1, it.localizedMessage
                ?: "", it))
    }
}
