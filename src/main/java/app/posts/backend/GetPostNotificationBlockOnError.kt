/*
 * Maps any Throwable from getPostNotificationBlock's request to a Failure whose BasicError holds
 * -1, the localized message (empty string when null) and the original Throwable for later
 * inspection.
 */
package app.posts.backend

import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto
import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object GetPostNotificationBlockOnError : Function<Throwable, Either<BasicError, NotificationBlockResponseDto>> {
	override fun apply(it: Throwable): Either<BasicError, NotificationBlockResponseDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
