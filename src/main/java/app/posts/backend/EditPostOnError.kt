/*
 * Turns any Throwable from editPost into a Failure of BasicError(-1, localized message or empty
 * string, Throwable), and its success type is CreatePostResponseDto, not PostResponseDto.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.CreatePostResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object EditPostOnError : Function<Throwable, Either<BasicError, CreatePostResponseDto>> {
	override fun apply(it: Throwable): Either<BasicError, CreatePostResponseDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
