/*
 * Turns a finished post-link request into a success carrying the string supplied at construction.
 */
package app.posts.actions

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

// Ignores the response and emits the captured value
internal class PostLinkMapper(private val value: String) :
    Function<Either<BasicError, ResponseBody>, Either<BasicError, String>> {

    override fun apply(it: Either<BasicError, ResponseBody>): Either<BasicError, String> {
        // Even a left error input becomes a right value here.
        return Either.EitherRight(value)
    }
}
