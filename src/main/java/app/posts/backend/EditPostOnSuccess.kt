/*
 * Wraps each CreatePostResponseDto emitted by editPost's request in EitherRight unchanged, and the
 * type must match EditPostOnError's so that onErrorReturn can follow this map.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object EditPostOnSuccess : Function<CreatePostResponseDto, Either<BasicError, CreatePostResponseDto>> {
	override fun apply(it: CreatePostResponseDto): Either<BasicError, CreatePostResponseDto> {
		return Either.EitherRight(it)
	}
}
