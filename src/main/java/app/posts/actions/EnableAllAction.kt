/*
 * Enables the post inside a successful result in place and hands the same Either onward, for use
 * as an RxJava map step.
 */
package app.posts.actions

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.forEachRight
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post2

internal object EnableAllAction :
    Function<Either<BasicError, Post2>, Either<BasicError, Post2>> {

    override fun apply(result: Either<BasicError, Post2>): Either<BasicError, Post2> {
        enableAll(result)
        return result
    }

    private fun enableAll(result: Either<BasicError, Post2>) {
        // Error results are skipped, and only a right post is changed directly by
        // EnableFlagSetter.
        result.forEachRight(EnableFlagSetter)
    }
}
