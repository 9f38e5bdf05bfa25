/*
 * Replaces any stream Throwable with a failed Either holding a fresh default BasicError, for
 * streams of post stats.
 */
package app.posts.actions

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.stats.PostStats

internal object ErrorToEmptyBoxResult :
    Function<Throwable, Either<BasicError, PostStats>> {

    override fun apply(it: Throwable): Either<BasicError, PostStats> {
        // The caught throwable is not passed to the new BasicError.
        return Either.Failure(
            BasicError()
        )
    }
}
