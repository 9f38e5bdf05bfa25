/*
 * Converts any Throwable from getPost's request into a Failure of BasicError built from -1, the
 * localized message (empty when null) and the Throwable.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object GetPostOnError : Function<Throwable, Either<BasicError, PostResponseDto>> {
	override fun apply(it: Throwable): Either<BasicError, PostResponseDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
