/*
 * Adapts BlockStatusExtractor into an RxJava Function, so a stream of Either-wrapped block
 * responses can be mapped to Either-wrapped booleans.
 */
package app.posts.actions

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.flatMap
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.NotificationBlockResponseDto

internal object BlockStatusMapper :
    Function<Either<BasicError, NotificationBlockResponseDto>, Either<BasicError, Boolean>> {

    override fun apply(it: Either<BasicError, NotificationBlockResponseDto>): Either<BasicError, Boolean> {
        // A left error passes through unchanged, and only a right response reaches the extractor.
        return it.flatMap(BlockStatusExtractor)
    }
}
