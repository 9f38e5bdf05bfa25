/*
 * Converts any Throwable from retrieveUploadParameters into a Failure whose BasicError carries -1,
 * the localized message (empty string if null) and the original Throwable.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object RetrieveUploadParametersOnError : Function<Throwable, Either<BasicError, S3UploadParametersDto>> {
	override fun apply(it: Throwable): Either<BasicError, S3UploadParametersDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
