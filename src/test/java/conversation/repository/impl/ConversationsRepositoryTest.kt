/*
 * Tests ConversationsRepository against a BackendStandIn server with a fan and a friend, a page
 * size of 2, and the fan's token in the app component. Friends, conversations and messages each
 * have their own data stream. load subscribes to one of them, runs the call and takes the items of
 * the first loaded event. Single operations answer an Observable of Either, awaited with a
 * ten-second timeout. The cases cover paging, creating a conversation and a message, marking a
 * message read, and how server errors end a load without losing pages already loaded.
 */
package conversation.repository.impl

import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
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
import uk.co.valroro.disciple.core.kernel.rightOrThrow
import uk.co.valroro.disciple.core.service.messaging.dto.ChannelDto
import uk.co.valroro.model.AuthenticationToken

@RunWith(RobolectricTestRunner::class)
class ConversationsRepositoryTest {

    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User
    private lateinit var friend: BackendStandIn.User
    private lateinit var repository: ConversationsRepository

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
        friend = server.addUser("Friend")
        server.pageSize = 2
        DiscipleApplication.appComponent.authenticationToken = AuthenticationToken(fan.token)
        repository = DiscipleApplication.appComponent.conversationsRepository
    }

    @After
    fun tearDown() = server.shutdown()

    private fun <T> Observable<T>.await(): T = timeout(10, TimeUnit.SECONDS).blockingFirst()

    /** The list a load leaves: the items of the next loaded event on `data`. */
    private fun <T> load(data: Observable<EndlessList<T>>, action: () -> Unit): List<T> {
        // No error stream is watched here, because a failed load is expected to still emit a
        // loaded event, either empty or holding the earlier pages.
        val events = data.ofType(EndlessList.EndlessListEventLoaded::class.java).test()
        action()
        events.awaitCount(1)
        @Suppress("UNCHECKED_CAST")
        return (events.values().first() as EndlessList.EndlessListEventLoaded<T>).items()
    }

    @Test
    fun friendsLoadAndPage() {
        server.addFriends(fan, friend)
        server.addFriends(server.addUser("Other"), fan)
        server.addFriends(server.addUser("Third"), fan)
        // Friendships added from either side count for the fan. With pages of 2, the first page
        // holds two friends and the next page brings the list to all 3.
        assertEquals(listOf("Friend", "Other"), load(repository.friendsData()) { repository.getFriends("1", "2") }.map { it.displayName })
        assertEquals(3, load(repository.friendsData()) { repository.friendsNextPage() }.size)
    }

    @Test
    fun getCreateSendAndMarkRead() {
        val created = repository.createConversation(listOf(friend.id)).await().rightOrThrow()
        // The creator comes first in the participants, ahead of the invited friend.
        assertEquals(listOf(fan.id, friend.id), server.conversations.getValue(created.id.toLong()).participantIds)
        assertEquals("Friend", repository.getConversation(created.id).await().rightOrThrow().othersText)

        // Sending a message is followed by a loaded event on the messages stream, which carries
        // the new message with the fan as its author.
        val messages = load(repository.messagesData()) { repository.createMessage(created.id, "Hello!") }
        assertEquals(listOf("Hello!"), messages.map { it.content })
        assertEquals(fan.id, messages[0].authorId)

        // markMessageRead gives nothing to wait on, so the test polls the stored message for up to
        // five seconds until its readBy set fills.
        repository.markMessageRead(messages[0].id)
        val stored = server.conversations.getValue(created.id.toLong())
        val deadline = System.currentTimeMillis() + 5000
        while (stored.messages[0].readBy.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(setOf(fan.id), stored.messages[0].readBy)
        assertTrue(server.conversations.containsKey(created.id.toLong()))
    }

    @Test
    fun aServerErrorEndsTheLoad() {
        val talk = server.addConversation(fan, friend)
        // Three conversations, three messages and three friends each exceed a page of 2, so every
        // list has a second page to fail on later.
        repeat(2) { server.addConversation(fan, friend) }
        repeat(3) { server.addMessage(talk, friend, "m$it") }
        repeat(3) { server.addFriends(fan, server.addUser("F$it")) }
        server.failWith = 500
        // While the server fails, each first load still emits a loaded event, with an empty list.
        assertEquals(emptyList<Any>(), load(repository.conversationsData()) { repository.getConversations() })
        assertEquals(emptyList<Any>(), load(repository.messagesData()) { repository.getMessages("1") })
        assertEquals(emptyList<Any>(), load(repository.friendsData()) { repository.getFriends("1", "2") })
        assertTrue(repository.getConversation(talk.id.toString()).await() is Either.Left)
        assertTrue(repository.createConversation(listOf(friend.id)).await() is Either.Left)

        // a failed next page leaves the pages loaded before
        server.failWith = null
        // The first pages are loaded while the server works. Their ids are kept in order so that
        // the later comparisons check both which items remain and their order.
        val talks = load(repository.conversationsData()) { repository.getConversations() }.map { it.id }
        val messages = load(repository.messagesData()) { repository.getMessages(talk.id.toString()) }.map { it.id }
        val friends = load(repository.friendsData()) { repository.getFriends("1", "2") }.map { it.id }
        server.failWith = 500
        assertEquals(talks, load(repository.conversationsData()) { repository.conversationsNextPage() }.map { it.id })
        assertEquals(messages, load(repository.messagesData()) { repository.messagesNextPage() }.map { it.id })
        assertEquals(friends, load(repository.friendsData()) { repository.friendsNextPage() }.map { it.id })
    }
}
