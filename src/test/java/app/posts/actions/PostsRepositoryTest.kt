/*
 * Exercises PostsRepositoryImpl against a BackendStandIn server that is started fresh before each
 * test and shut down after it. The app component's token is set to a new fan user, so every
 * request runs as that fan. List operations report through the listData and listError streams
 * rather than through return values, so load subscribes to both before triggering the call and
 * reads the last loaded event. Single-post operations answer an Observable of Either, which is
 * awaited with a ten-second timeout and unwrapped with rightOrThrow. The cases cover paging, wall
 * batching, per-user liked and voted flags, text spans, post actions and server errors.
 */
package app.posts.actions

import android.graphics.Bitmap
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.list.EndlessList
import uk.co.valroro.disciple.core.kernel.model.value.BasicError
import uk.co.valroro.disciple.core.kernel.rightOrThrow
import uk.co.valroro.disciple.core.kernel.span.DiscipleSpannableString
import uk.co.valroro.disciple.core.repository.posts.model.entity.Post
import uk.co.valroro.disciple.core.repository.posts.model.value.UpdatePostRequest
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaFile
import uk.co.valroro.disciple.core.repository.posts.model.value.UploadMediaType
import uk.co.valroro.disciple.core.service.posts.dto.PostRequestOptionsDto
import uk.co.valroro.model.AuthenticationToken

@RunWith(RobolectricTestRunner::class)
class PostsRepositoryTest {

    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User
    private lateinit var repository: PostsRepositoryImpl

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
        DiscipleApplication.appComponent.authenticationToken = AuthenticationToken(fan.token)
        repository = DiscipleApplication.appComponent.postsRepository
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * blockingFirst waits for the first emission, and the timeout turns a stream that never emits
     * into a TimeoutException instead of a hung test.
     */
    private fun <T> Observable<T>.await(): T = timeout(10, TimeUnit.SECONDS).blockingFirst()

    /** Runs a list load and answers the list it leaves (the last event once `count` have come). */
    private fun load(count: Int = 1, action: () -> Unit): List<Post> {
        // Both subscriptions are made before action runs, so events the call emits synchronously
        // are not missed. Filtering by type skips every EndlessList event that is not a loaded
        // one.
        val events = repository.listData().ofType(EndlessList.EndlessListEventLoaded::class.java).test()
        val errors = repository.listError().test()
        action()
        // awaitCount gives up after its default wait without failing, so a shortfall shows up as a
        // wrong list, or as last() throwing if nothing arrived at all.
        events.awaitCount(count)
        // Any error event fails the test, even if a list was also loaded.
        errors.assertNoValues()
        @Suppress("UNCHECKED_CAST")
        return (events.values().last() as EndlessList.EndlessListEventLoaded<Post>).items()
    }

    @Test
    fun listsLoadAndPage() {
        val artist = server.addUser("Artist")
        repeat(12) { server.addPost(artist, "main", "Post $it #tour") }
        server.addPost(fan, "fans", "Mine, no tag")

        // The first page holds 10 of the 13 posts, and the post added last comes first, so the
        // feed runs newest first.
        val feed = load { repository.getOneFeed(0) }
        assertEquals(10, feed.size)
        assertEquals("Mine, no tag", feed.first().text)
        assertTrue(repository.hasNextPage())
        // nextPage appends rather than replaces: the loaded event carries all 13 posts, not just
        // the 3 new ones, and hasNextPage is false once everything is loaded.
        assertEquals(13, load { repository.nextPage(0) }.size)
        assertFalse(repository.hasNextPage())

        // Only the single post on the fans wall comes back, so the wall name filters the posts.
        assertEquals(listOf("Mine, no tag"), load { repository.getWallPosts("fans", "new", "all", 0, 0) }.map { it.text })
        // The 12 tagged posts match, but they are still cut to the first page of 10.
        assertEquals(10, load { repository.getPostsWithHashtag("tour", 0) }.size)
        // The limit argument of 3 caps the author's posts below the page size.
        assertEquals(3, load { repository.getRecentPostsByAuthor(artist.id.toString(), 3, 0) }.size)
    }

    @Test
    fun aWallBatchGathersPagesUntilItHasEnough() {
        val artist = server.addUser("Artist")
        repeat(25) { server.addPost(artist, "main", "Post $it") }
        // With pages of 5, a request for 12 posts gathers whole pages (5, then 10, then 15) and
        // stops at the first total that reaches 12. The batch therefore holds 15 posts, and more
        // of the 25 remain.
        server.pageSize = 5
        val batch = load { repository.getWallPosts("main", "new", "all", 0, 12) }
        assertEquals(15, batch.size)
        assertTrue(repository.hasNextPage())
    }

    @Test
    fun likedVotedAndSpansAreApplied() {
        val artist = server.addUser("Artist")
        val liked = server.addPost(artist, "main", "Hello @Fan #tour", listOf("Yes", "No"))
        // The post mentions the fan, is liked by the fan and has the fan as a voter on its first
        // answer, so the mapped post must show each of these as the current user's state.
        liked.mentions = listOf(fan.id)
        liked.likes += fan.id
        liked.questions[0].voters += fan.id
        // An empty post checks that blank text maps without spans and that a post the fan never
        // liked stays unliked.
        server.addPost(artist, "main", "")

        val posts = load { repository.getOneFeed(0xff0000) }
        val post = posts.single { it.id == liked.id.toString() }
        assertTrue(post.isLiked)
        assertTrue(post.poll!!.questions[0].voted)
        assertFalse(post.poll!!.questions[1].voted)
        // Two tag spans are expected: one for the mention and one for the hashtag.
        val spans = post.spannableText!!.getSpans(0, post.text!!.length, DiscipleSpannableString.TagSpan::class.java)
        assertEquals(2, spans.size)
        assertFalse(posts.single { it.id != liked.id.toString() }.isLiked)
    }

    @Test
    fun onePostAndWhatCanBeDoneToIt() {
        val artist = server.addUser("Artist")
        val stored = server.addPost(artist, "main", "A poll", listOf("Red", "Blue"))
        val id = stored.id.toString()

        assertEquals("A poll", repository.getSinglePost(id, 0).await().rightOrThrow().text)
        // createLike and deleteLike each answer the updated post, and the like is also recorded on
        // the server's stored post.
        assertTrue(repository.createLike(id, 0).await().rightOrThrow().isLiked)
        assertEquals(1, stored.likes.size)
        assertFalse(repository.deleteLike(id, 0).await().rightOrThrow().isLiked)

        val post = repository.getSinglePost(id, 0).await().rightOrThrow()
        // Blocking notifications answers the post id. getPostNotificationBlock then reads true
        // until the block is deleted.
        assertEquals(id, repository.createPostNotificationBlock(id).await().rightOrThrow())
        assertTrue(repository.getPostNotificationBlock(post).await().rightOrThrow())
        repository.deletePostNotificationBlock(id).await().rightOrThrow()
        assertFalse(repository.getPostNotificationBlock(post).await().rightOrThrow())

        assertTrue(repository.getShareLink(id).await().rightOrThrow().url.endsWith("/p/$id"))
        repository.reportPost("spam", id).await().rightOrThrow()
        assertEquals("spam", server.reports.single().reason)

        // The answer id comes from the server's stored question. The answered post has that answer
        // marked voted, with its count raised to 1.
        val voted = repository.voteOnPoll(stored.questions[1].id, post).await().rightOrThrow()
        assertTrue(voted.poll!!.questions[1].voted)
        assertEquals(1, voted.poll!!.questions[1].votes)

        // The edit reaches the server's stored post, not just the answered copy.
        val edited = repository.editPost(id, UpdatePostRequest("Title", listOf("a"), "New text", emptyList()), 0).await()
        assertEquals("New text", edited.rightOrThrow().post.text)
        assertEquals("New text", stored.text)

        // deletePost answers the deleted id and leaves the server with no posts.
        assertEquals(id, repository.deletePost(id).await().rightOrThrow())
        assertTrue(server.posts.isEmpty())
    }

    @Test
    fun serverErrorsReachTheCallerAsLeft() {
        val stored = server.addPost(fan, "main", "x")
        // From here on the server answers with status 500, and each single-shot call below must
        // come back as Either.Left rather than throw.
        server.failWith = 500
        val id = stored.id.toString()
        for (result in listOf<Either<BasicError, Any>>(repository.getSinglePost(id, 0).await(), repository.deletePost(id).await(),
                repository.createPostNotificationBlock(id).await(), repository.createLike(id, 0).await(),
                repository.sendPost(PostRequestOptionsDto("main", false, false, null), "t", emptyList(), null, emptyList(), null).await())) {
            assertTrue(result is Either.Left)
        }
        // A failing list load reports on listError instead, and exactly one error is expected.
        val errors = repository.listError().test()
        repository.getOneFeed(0)
        errors.awaitCount(1)
        assertEquals(1, errors.values().size)
        assertNull(stored.title)
    }
}
