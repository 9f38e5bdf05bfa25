/*
 * Converts a share-link response DTO into post details by running its postShareLink through
 * PostDetailsMapper.
 */
package app.posts.actions

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.mapper.entity.PostDetailsMapper
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostDetails
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto

internal object ShareLinkResultMapper :
    (PostShareLinkResponseDto) -> Either<BasicError, PostDetails> {

    override fun invoke(it: PostShareLinkResponseDto): Either<BasicError, PostDetails> {
        // Every input yields a right value, so this step has no failure branch of its own.
        return Either.EitherRight(
            PostDetailsMapper.map(it.postShareLink)
        )
    }
}
