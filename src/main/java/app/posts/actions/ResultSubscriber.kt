/*
 * Routes a page-load result: a failure goes to the repository's list error stream, and a page of
 * posts goes into the endless list manager.
 */
package app.posts.actions

import io.reactivex.functions.Consumer
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessListManager
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.entity.PostsPage

/**
 * refresh is fixed at construction, so a refresh load and a next-page load each need their own
 * instance.
 */
internal class ResultSubscriber(
    private val repository: PostsRepositoryImpl,
    private val refresh: Boolean,
    private val endlessListManager: EndlessListManager<Post>
) : Consumer<Either<BasicError, PostsPage>> {

    override fun accept(result: Either<BasicError, PostsPage>) {
        subscribeResult(result)
    }

    private fun subscribeResult(result: Either<BasicError, PostsPage>) {
        // The first lambda handles the error side, and both list calls also receive the page's
        // pagination.
        result.fold(
            { repository.listError().onNext(it) },
            {
                // A refresh replaces the list, otherwise the page is appended
                if (refresh) endlessListManager.setItems(it.posts, it.pagination)
                else endlessListManager.addItems(it.posts, it.pagination)
            }
        )
    }
}
