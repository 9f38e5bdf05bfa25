package app.posts.actions

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostsPage

// Turns any stream error into a failure carrying a default BasicError.
internal object ErrorToEmptyResult : Function<Throwable, Either<BasicError, PostsPage>> {

    /**
     * The throwable is not passed on, so every stream error maps to the same fresh BasicError().
     */
    override fun apply(it: Throwable): Either<BasicError, PostsPage> {
        return Either.Failure(
            BasicError()
        )
    }
}
