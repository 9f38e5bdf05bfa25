/*
 * Wraps each PostResponseDto from getPost's request, unchanged, in EitherRight so that getPost
 * yields an Either whether the call succeeds or fails.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object GetPostOnSuccess : Function<PostResponseDto, Either<BasicError, PostResponseDto>> {
	override fun apply(it: PostResponseDto): Either<BasicError, PostResponseDto> {
		return Either.EitherRight(it)
	}
}
