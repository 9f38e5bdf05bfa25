/*
 * Maps any Throwable from getShareLink's request into a Failure of BasicError carrying -1, the
 * localized message (empty string if it is null) and the original Throwable.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PostShareLinkResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object GetShareLinkOnError : Function<Throwable, Either<BasicError, PostShareLinkResponseDto>> {
	override fun apply(it: Throwable): Either<BasicError, PostShareLinkResponseDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
