/*
 * Maps a finished share-link request to a success holding the string given at construction; the
 * response is ignored, even when it is an error.
 */
package app.posts.actions

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

internal class ShareLinkMapper(private val value: String) :
    Function<Either<BasicError, ResponseBody>, Either<BasicError, String>> {

    override fun apply(it: Either<BasicError, ResponseBody>): Either<BasicError, String> {
        return Either.EitherRight(value)
    }
}
