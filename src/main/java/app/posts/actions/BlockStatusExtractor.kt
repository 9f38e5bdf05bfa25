/*
 * Reads the blocked flag from a notification-block response and wraps it as a successful Either.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto

internal object BlockStatusExtractor :
    (NotificationBlockResponseDto) -> Either<BasicError, Boolean> {

    override fun invoke(it: NotificationBlockResponseDto): Either<BasicError, Boolean> {
        // Every response yields a right value, so this step never produces an error.
        return Either.EitherRight(it.blocked)
    }
}
