/*
 * Applies a poll vote response to the post given at construction, replacing that post's poll with
 * the one mapped from the response.
 */
package app.posts.actions

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.flatMap
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.mapper.entity.PostDetailsMapper
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2
import uk.co.valroro.disciple.core.service.posts.dto.PollVoteResponseDto

internal class PollVoteMapper(
    private val post: Post2
) : Function<Either<BasicError, PollVoteResponseDto>, Either<BasicError, Post2>> {

    override fun apply(it: Either<BasicError, PollVoteResponseDto>): Either<BasicError, Post2> {
        // Errors pass through untouched, while success changes the held post itself, so any other
        // holder of it sees the new poll.
        return it.flatMap { response ->
            post.poll = PostDetailsMapper.mapPoll(response.poll)
            Either.EitherRight(post)
        }
    }
}
