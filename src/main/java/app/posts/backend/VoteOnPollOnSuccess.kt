/*
 * Wraps each PollVoteResponseDto emitted by voteOnPoll's request in EitherRight without change,
 * matching the Either type that VoteOnPollOnError yields.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object VoteOnPollOnSuccess : Function<PollVoteResponseDto, Either<BasicError, PollVoteResponseDto>> {
	override fun apply(it: PollVoteResponseDto): Either<BasicError, PollVoteResponseDto> {
		return Either.EitherRight(it)
	}
}
