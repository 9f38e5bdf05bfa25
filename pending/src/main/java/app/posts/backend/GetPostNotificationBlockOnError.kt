package app.posts.backend

import app.posts.actions.model.entity.NotificationBlockResponseDto
import io.reactivex.functions.Function
import app.posts.kernel.Either
import app.posts.kernel.model.value.BasicError

/**
 * Any throwable from fetching the block becomes a Failure with code -1. A null message becomes an
 * empty string.
 */
object GetPostNotificationBlockOnError : Function<Throwable, Either<BasicError, NotificationBlockResponseDto>> {
	override fun apply(it: Throwable): Either<BasicError, NotificationBlockResponseDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
