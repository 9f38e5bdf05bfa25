/*
 * Wraps each response body emitted by createLike's request, unchanged, in EitherRight so that
 * success and failure share one Either type.
 */
package app.posts.backend

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object CreateLikeOnSuccess : Function<ResponseBody, Either<BasicError, ResponseBody>>
{
	override fun apply(it: ResponseBody): Either<BasicError, ResponseBody> {
		return Either.EitherRight(it)
	}
}
