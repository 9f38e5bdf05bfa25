/*
 * Maps any Throwable from deletePostNotificationBlock's request to a Failure of BasicError with
 * -1, the localized message (empty if null) and the Throwable.
 */
package app.posts.backend

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object DeletePostNotificationBlockOnError : Function<Throwable, Either<BasicError, ResponseBody>> {
	override fun apply(it: Throwable): Either<BasicError, ResponseBody> {
		val basicError = BasicError(-1, it.localizedMessage ?: "", it)
		return Either.Failure(basicError)
	}
}
