package app.posts.backend

import io.reactivex.functions.Function
import uk.co.valroro.disciple.core.service.posts.dto.PostResponseDto
import app.posts.kernel.Either
import app.posts.kernel.model.value.BasicError

/**
 * Wraps the fetched post unchanged as a Right, so success and error share one stream type.
 */
object GetPostOnSuccess : Function<PostResponseDto, Either<BasicError, PostResponseDto>> {
	override fun apply(it: PostResponseDto): Either<BasicError, PostResponseDto> {
		return Either.EitherRight(it)
	}
}
