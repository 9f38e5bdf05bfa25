/*
 * Turns any Throwable from voteOnPoll's request into a Failure of BasicError holding -1, the
 * localized message (empty when null) and the original Throwable.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object VoteOnPollOnError : Function<Throwable, Either<BasicError, PollVoteResponseDto>> {
	override fun apply(it: Throwable): Either<BasicError, PollVoteResponseDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
