/*
 * Wraps each PostShareLinkResponseDto from getShareLink's request in EitherRight without changing
 * it, matching the Either type that GetShareLinkOnError yields on failure.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object GetShareLinkOnSuccess : Function<PostShareLinkResponseDto, Either<BasicError, PostShareLinkResponseDto>> {
	override fun apply(it: PostShareLinkResponseDto): Either<BasicError, PostShareLinkResponseDto> {
		return Either.EitherRight(it)
	}
}
