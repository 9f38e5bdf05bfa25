/*
 * Wraps each ReportResponseDto emitted by reportPost's request in EitherRight, unchanged, so that
 * reportPost returns the same Either type on success and failure.
 */
package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.ReportResponseDto
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object ReportPostOnSuccess : Function<ReportResponseDto, Either<BasicError, ReportResponseDto>>{
	override fun apply(it: ReportResponseDto): Either<BasicError, ReportResponseDto> {
		return Either.EitherRight(it)
	}
}
