package app.api.messaging

import io.reactivex.Observable

import uk.co.valroro.disciple.core.service.messaging.dto.ChatMessageRequestDto
import uk.co.valroro.disciple.core.service.messaging.dto.ChatSessionResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Endpoints for messaging live chat
 */
interface MessagingApi {
    /**
     * Create a live chat session for the user
     */
    fun createChatSession(): Observable<Either<BasicError, ChatSessionResponseDto>>

    /**
     * Send a heartbeat for a given session
     */
    fun sendChatHeartbeat(sessionId: Long): Observable<Either<BasicError, Boolean>>

    /**
     * Send user 's chat message for a given session
     */
    fun sendChatMessage(
        sessionId: Long,
        chatMessageRequest: ChatMessageRequestDto
    ):
        Observable<Either<BasicError, Boolean>>
}
