/*
 * Wraps each NotificationBlockResponseDto emitted by getPostNotificationBlock's request,
 * unchanged, in EitherRight, giving the same Either type that GetPostNotificationBlockOnError
 * produces on failure.
 */
package app.posts.backend

import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object GetPostNotificationBlockOnSuccess : Function<NotificationBlockResponseDto, Either<BasicError, NotificationBlockResponseDto>>
{
	override fun apply(it: NotificationBlockResponseDto): Either<BasicError, NotificationBlockResponseDto> {
		return Either.EitherRight(it)
	}
}
