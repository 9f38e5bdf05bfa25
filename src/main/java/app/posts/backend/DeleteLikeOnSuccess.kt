/*
 * Wraps the whole Retrofit Response from deleteLike, not just its body, in EitherRight, so callers
 * can still read its status code and headers.
 */
package app.posts.backend

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import retrofit2.Response
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object DeleteLikeOnSuccess : Function<Response<ResponseBody>, Either<BasicError, Response<ResponseBody>>> {
	override fun apply(it: Response<ResponseBody>): Either<BasicError, Response<ResponseBody>> {
		return Either.EitherRight(it)
	}
}
