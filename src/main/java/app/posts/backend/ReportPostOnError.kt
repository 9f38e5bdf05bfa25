/*
 * Maps any Throwable from reportPost's request to a Failure of BasicError holding -1, the
 * localized message (empty string when null) and the Throwable.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object ReportPostOnError : Function<Throwable, Either<BasicError, ReportResponseDto>>{
	override fun apply(it: Throwable): Either<BasicError, ReportResponseDto> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
