/*
 * Drives the inbox and chat screens inside HomeActivity under Robolectric against a BackendStandIn
 * HTTP server that each test starts on the app's backend_url, with Fan signed in and Friend as the
 * other member of every conversation. Tests put data into the server directly through
 * addConversation and addMessage, and the app fetches it over HTTP. Replies reach the UI only when
 * the main looper runs, so every check waits with idleUntil or settle. A page size of 3 against
 * four seeded items makes each list need a second page, which rows() brings about by laying the
 * list out. Live messages reach an open chat because the server's addMessage publishes an event on
 * each member's updates channel.
 */
package uk.co.valroro.domain.friendsandmessages

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.helpers.ConversationNavigator
import app.main.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.deeplink.pn.FMMessagePn
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.testing.idleUntil
import uk.co.valroro.testing.settle

@RunWith(RobolectricTestRunner::class)
class FriendsAndMessagesTest {
    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User
    private lateinit var friend: BackendStandIn.User

    @Before
    fun setUp() {
        // Binds to the host and port of backend_url, so the app's calls land here; stopping it in
        // tearDown frees the port for the next test's server.
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
        friend = server.addUser("Friend")
        // With four items, page 1 answers 3 and a meta.next link to page=2, and page 2 drops the
        // first 3 and holds the fourth.
        server.pageSize = 3
    }

    @After
    fun tearDown() = server.shutdown()



    private fun home(): HomeActivity {
        // The server knows a caller only by an Authorization header equal to "Token " plus this
        // token; any other caller is treated as user 0 and is a member of no conversation.
        DiscipleApplication.appComponent.signIn(AuthenticationToken(fan.token))
        // setup() takes the activity through create, start and resume, so the first screen is
        // already shown when it returns.
        return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    }

    private fun navHost(activity: HomeActivity) = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    /**
     * The fragment the nav host shows now; the !! fails the test if none is set.
     */
    private fun shown(activity: HomeActivity) = navHost(activity).childFragmentManager.primaryNavigationFragment!!

    /**
     * Reports the text of child 1 of each row that is laid out, top to bottom, so it gives visible
     * rows rather than adapter contents; a row that is not a ViewGroup with a TextView at index 1
     * fails with a ClassCastException.
     */
    private fun rows(list: RecyclerView): List<String> {
        // An exact 1000 by 5000 pixel size gives these short lists room to lay out every row at
        // once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 5000)
        return (0 until list.childCount).map { (list.getChildAt(it) as ViewGroup).getChildAt(1).let { v -> (v as TextView).text.toString() } }
    }

    @Test
    fun theInboxListsPagesAndOpensConversations() {
        val activity = home()
        val inbox = shown(activity) as MessagesFragment
        // With no conversations yet, the empty-state view must appear once the first load is
        // answered.
        idleUntil { inbox.view!!.findViewById<View>(R.id.no_chats_cta).visibility == View.VISIBLE }
        inbox.view!!.findViewById<View>(R.id.no_chats_cta).performClick()
        assertEquals(ConversationNavigator.ACTION_NEW_CHAT, shadowOf(activity).nextStartedActivity.action)

        // Each conversation gets one message from Friend, and later ids are higher, so talks[3]
        // with hello 4 comes first in the server's answer, which orders by last message id, newest
        // first.
        val talks = (1..4).map { n -> server.addConversation(fan, friend).also { server.addMessage(it, friend, "hello $n") } }
        // Counts the loads made so far, so the wait below can only be met by a reload that follows
        // the push.
        val reloads = server.requests.count { it == "GET /conversations" }
        // A message push through fmNotificationMsgSubject is expected to make the open inbox fetch
        // conversations again, this time finding four.
        DiscipleApplication.appComponent.fmNotificationMsgSubject.update(FMMessagePn("1", senderName = "Friend", text = "hello"))
        val list = inbox.recyclerView
        // 3 items is page 1 at pageSize 3.
        idleUntil { server.requests.count { it == "GET /conversations" } > reloads && list.adapter!!.itemCount == 3 }
        assertEquals(View.GONE, inbox.view!!.findViewById<View>(R.id.no_chats_cta).visibility)
        // laid out, the list shows its end, which asks for the next page
        rows(list)
        idleUntil { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("hello 4", "hello 3", "hello 2", "hello 1"), rows(list))

        // Row 0 is talks[3], so the chat must open with that conversation's id under the "ID"
        // argument.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.chat, navHost(activity).navController.currentDestination!!.id)
        assertEquals(talks[3].id, navHost(activity).navController.currentBackStackEntry!!.arguments!!.getLong("ID"))
    }

    @Test
    fun theChatShowsPagesSendsAndHearsLiveMessages() {
        // Four messages at pageSize 3: the server answers them newest first, with m4, m3 and m2 on
        // page 1 and m1 on page 2.
        val talk = server.addConversation(fan, friend)
        (1..4).forEach { server.addMessage(talk, friend, "m$it") }
        val activity = home()
        // Waits for the startup reply, which carries Fan's updates channel and unread counts,
        // before the chat is opened.
        idleUntil { DiscipleApplication.appComponent.startupService.latest != null }
        navHost(activity).navController.navigate(R.id.chat, ChatFragment.newArguments(talk.id))
        shadowOf(Looper.getMainLooper()).idle()
        val chat = shown(activity) as ChatFragment
        val list = chat.recyclerView
        val to = chat.view!!.findViewById<TextView>(R.id.fm_chat_to)
        // Waits for both the first page and the header; the header is expected to show
        // others_text, the display names of the members other than Fan.
        idleUntil { list.adapter!!.itemCount == 3 && to.text.isNotEmpty() }
        assertEquals("Friend", to.text.toString())
        // laid out, the list shows its oldest message, which asks for the older ones
        rows(list)
        idleUntil { list.adapter!!.itemCount == 4 }
        assertEquals(listOf("m4", "m3", "m2", "m1"), rows(list))

        chat.view!!.findViewById<EditText>(R.id.fm_chat_content).setText("Hi there")
        // Sending is expected to POST the text, putting it at the end of the server's list under
        // Fan's id and at the top of the shown list.
        chat.view!!.findViewById<View>(R.id.fm_chat_send).performClick()
        idleUntil { rows(list).firstOrNull() == "Hi there" }
        assertEquals(fan.id, talk.messages.last().authorId)

        // Lets the reloads that follow the send finish, so the next wait can only be met by the
        // live message.
        settle(server)
        // Added on the server only, so the chat can learn of it only through the event published
        // on the members' updates channels.
        server.addMessage(talk, friend, "Still here?")
        idleUntil { rows(list).firstOrNull() == "Still here?" }
        assertEquals("Still here?", rows(list).first())

        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the app must refuse to send: no message reaches the server and an
        // offline notice appears in the window.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val sent = talk.messages.size
        chat.view!!.findViewById<EditText>(R.id.fm_chat_content).setText("offline")
        chat.view!!.findViewById<View>(R.id.fm_chat_send).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(sent, talk.messages.size)
        assertTrue(activity.window.decorView.findViewWithText("Can't send messages when offline"))
    }

    private fun openChat(activity: HomeActivity, talk: BackendStandIn.Conversation): ChatFragment {
        navHost(activity).navController.navigate(R.id.chat, ChatFragment.newArguments(talk.id))
        shadowOf(Looper.getMainLooper()).idle()
        return shown(activity) as ChatFragment
    }

    @Test
    fun aSecondChatHearsOnlyItsOwnConversationAndBackRestoresTheToolbar() {
        // Two conversations with the same two members and one message each, so only the content
        // tells them apart.
        val a = server.addConversation(fan, friend).also { server.addMessage(it, friend, "in A") }
        val b = server.addConversation(fan, friend).also { server.addMessage(it, friend, "in B") }
        val activity = home()
        idleUntil { DiscipleApplication.appComponent.startupService.latest != null }
        val first = openChat(activity, a)
        idleUntil { first.recyclerView.adapter!!.itemCount == 1 }
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // An open chat puts a navigation icon on the toolbar, and popping back must clear it.
        assertNotNull(toolbar.navigationIcon)
        navHost(activity).navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(toolbar.navigationIcon)

        val second = openChat(activity, b)
        idleUntil { rows(second.recyclerView) == listOf("in B") }
        // Waits for quiet first, so loadsOfA holds every load of A's messages made up to now.
        settle(server)
        val loadsOfA = server.requests.count { it == "GET /conversations/${a.id}/messages" }
        // The event for B goes to both members' channels; the popped first chat must not reload
        // A's messages because of it, and the second chat must show it on top.
        server.addMessage(b, friend, "live in B")
        idleUntil { rows(second.recyclerView).firstOrNull() == "live in B" }
        settle(server)
        // Exactly B's two messages, newest first, with nothing from A.
        assertEquals(listOf("live in B", "in B"), rows(second.recyclerView))
        assertEquals(loadsOfA, server.requests.count { it == "GET /conversations/${a.id}/messages" })
    }

    @Test
    fun openingAChatHidesItsBanner() {
        val talk = server.addConversation(fan, friend).also { server.addMessage(it, friend, "hi") }
        val activity = home()
        idleUntil { DiscipleApplication.appComponent.startupService.latest != null }
        val banner = activity.findViewById<View>(R.id.notification_banner_chat)
        val subject = DiscipleApplication.appComponent.fmNotificationMsgSubject
        // A push for conversation 999, which the server does not hold, is expected to show the
        // banner.
        subject.update(FMMessagePn("999", senderName = "Other", text = "elsewhere"))
        openChat(activity, talk)
        // a banner about another conversation stays
        assertEquals(View.VISIBLE, banner.visibility)
        // A push naming the open conversation while it is open still leaves the banner visible;
        // the test expects it hidden only once a chat for that conversation is opened.
        subject.update(FMMessagePn(talk.id.toString(), senderName = "Friend", text = "hi"))
        assertEquals(View.VISIBLE, banner.visibility)
        navHost(activity).navController.popBackStack()
        openChat(activity, talk)
        assertEquals(View.GONE, banner.visibility)
    }

    /**
     * True when this view or any view under it is a TextView whose text is exactly the given one;
     * an EditText counts too, being a TextView.
     */
    private fun View.findViewWithText(text: String): Boolean = when (this) {
        is TextView -> this.text.toString() == text
        is ViewGroup -> (0 until childCount).any { getChildAt(it).findViewWithText(text) }
        else -> false
    }
}
