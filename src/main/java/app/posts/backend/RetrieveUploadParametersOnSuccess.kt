/*
 * Wraps each S3UploadParametersDto from retrieveUploadParameters in EitherRight unchanged, and
 * uploadMediaFile takes a dto of this same type as its first argument.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.S3UploadParametersDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object RetrieveUploadParametersOnSuccess : Function<S3UploadParametersDto, Either<BasicError, S3UploadParametersDto>> {
	override fun apply(it: S3UploadParametersDto): Either<BasicError, S3UploadParametersDto> {
		return Either.EitherRight(it)
	}
}
