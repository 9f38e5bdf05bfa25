/*
 * Runs the article comments screen inside HomeActivity's navigation host against a BackendStandIn
 * server that pages comments two at a time unless a test raises pageSize. open() signs the fan in,
 * builds the activity, navigates to the comments destination for article 7 and keeps the shown
 * fragment in screen. shown() lays the list out and reads the row texts, and row() finds one row.
 * compose() types into the add-comment bar and sends, and popup() long-presses a row and picks a
 * menu item. Tests poll with idleUntil because server replies arrive off the main thread.
 */
package uk.co.valroro.domain.comments

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.main.HomeActivity
import app.presenter.attachment.VideoAttachment
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import io.reactivex.subjects.Subject
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.fragment.AddCommentFragment
import uk.co.valroro.helpers.ProfileNavigator
import uk.co.valroro.model.AuthenticationToken
import uk.co.valroro.tomiarayomi1.R
import uk.co.valroro.testing.idleUntil

@RunWith(RobolectricTestRunner::class)
class ArticleCommentsTest {
    private lateinit var server: BackendStandIn
    private lateinit var fan: BackendStandIn.User
    private lateinit var ada: BackendStandIn.User
    private lateinit var activity: HomeActivity
    private lateinit var screen: ArticleCommentsFragment

    @Before
    fun setUp() {
        server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        fan = server.addUser("Fan")
        ada = server.addUser("Ada")
        // Two per page, so three comments need a second load and three replies need two.
        server.pageSize = 2
    }

    @After
    fun tearDown() = server.shutdown()


    private fun open() {
        DiscipleApplication.appComponent.signIn(AuthenticationToken(fan.token))
        activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Article id 7, so the comment added to article 8 must never appear.
        host.navController.navigate(R.id.comments, ArticleCommentsFragment.createArguments(7))
        shadowOf(Looper.getMainLooper()).idle()
        // The destination just navigated to is the host's primary navigation fragment.
        screen = host.childFragmentManager.primaryNavigationFragment as ArticleCommentsFragment
    }

    private val list: RecyclerView get() = screen.recyclerView

    /** The texts of the comment rows shown, in order. */
    private fun shown(): List<String> {
        // A tall exact size so every row gets a view; a RecyclerView that has not been laid out
        // has no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 8000)
        // Rows with no comment_text view are left out, so only comment rows count.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.comment_text)?.text?.toString() }
    }

    private fun row(text: String): View {
        shown()
        // Throws NoSuchElementException if no row shows exactly this text.
        return (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.comment_text)?.text?.toString() == text }
    }

    private fun compose(text: String) {
        // The add-comment bar is a child fragment tagged with its simple class name.
        val bar = screen.childFragmentManager.findFragmentByTag(AddCommentFragment::class.java.simpleName)!!.requireView()
        bar.findViewById<EditText>(R.id.add_comment_text).setText(text)
        bar.findViewById<View>(R.id.add_comment_send).performClick()
    }

    private fun popup(text: String, item: Int) {
        row(text).performLongClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The long press opens a PopupMenu, whose listener is called directly with the chosen
        // item.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
    }

    @Test
    fun commentsPagesAndReplies() {
        // Kept so the three replies below can attach to it.
        val first = server.addComment("7", ada, "first")
        server.addComment("7", ada, "second")
        server.addComment("7", ada, "third")
        server.addComment("8", ada, "other article")
        (1..3).forEach { server.addComment("7", fan, "reply $it", first) }
        open()
        // The first page shows the latest two, with the older of them first.
        idleUntil { shown() == listOf("second", "third") }
        assertEquals(listOf("second", "third"), shown())
        // Clicking the row at position 0 loads the earlier page and puts "first" on top.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idleUntil { shown().size == 3 }
        assertEquals(listOf("first", "second", "third"), shown())

        row("first").findViewById<View>(R.id.comment_replies).performClick()
        // Replies open under their parent one page at a time: two, then the third at index 3.
        idleUntil { shown().size == 5 }
        assertEquals(listOf("first", "reply 1", "reply 2", "second", "third"), shown())
        row("first").findViewById<View>(R.id.comment_replies).performClick()
        idleUntil { shown().size == 6 }
        assertEquals("reply 3", shown()[3])

        // the screen left, nothing of it hears the comments
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.popBackStack()
        shadowOf(Looper.getMainLooper()).idle()
        // Once the screen is left, the comments subject has no observers, so the screen has
        // unsubscribed.
        assertFalse((DiscipleApplication.appComponent.commentsRepository.observeComments() as Subject<*>).hasObservers())
    }

    @Test
    fun likeAuthorAndMedia() {
        val liked = server.addComment("7", ada, "nice #tour")
        // A media URL makes the row's media view clickable, and clicking it starts ACTION_VIEW.
        liked.media = listOf("http://127.0.0.1:8787/uploads/photo.jpg")
        open()
        idleUntil { shown().isNotEmpty() }
        row("nice #tour").findViewById<View>(R.id.comment_likes).performClick()
        // The like label switches to comment_unlike with a count of 1, and the server records the
        // fan.
        idleUntil { row("nice #tour").findViewById<TextView>(R.id.comment_likes).text.toString() == activity.getString(R.string.comment_unlike, 1) }
        assertEquals(setOf(fan.id), liked.likes)
        row("nice #tour").findViewById<View>(R.id.comment_likes).performClick()
        idleUntil { liked.likes.isEmpty() }
        idleUntil { row("nice #tour").findViewById<TextView>(R.id.comment_likes).text.toString() == activity.getString(R.string.comment_like, 0) }

        row("nice #tour").findViewById<View>(R.id.comment_author).performClick()
        val profile = shadowOf(activity).nextStartedActivity
        // The author click starts a profile intent carrying Ada's id.
        assertEquals(ProfileNavigator.ACTION_PROFILE, profile.action)
        assertEquals(ada.id, profile.getLongExtra(ProfileNavigator.USER_ID, 0))
        row("nice #tour").findViewById<View>(R.id.comment_media).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun writeReplyReplyInThreadAndEdit() {
        val parent = server.addComment("7", ada, "question")
        val reply = server.addComment("7", ada, "more", parent)
        open()
        idleUntil { shown().isNotEmpty() }
        compose("my comment")
        idleUntil { "my comment" in shown() }
        assertEquals("my comment", server.comments.values.last().text)

        // Replying to a top-level comment sets its parentId, and the answer shows below it.
        row("question").findViewById<View>(R.id.comment_reply).performClick()
        compose("an answer")
        idleUntil { "an answer" in shown() }
        assertEquals(parent.id, server.comments.values.last().parentId)
        assertTrue(shown().indexOf("an answer") > shown().indexOf("question"))

        row("question").findViewById<View>(R.id.comment_replies).performClick()
        idleUntil { "more" in shown() }
        // Replying to a reply prefills "@Ada " and still files the comment under the top-level
        // parent.
        row("more").findViewById<View>(R.id.comment_reply).performClick()
        val bar = screen.childFragmentManager.findFragmentByTag(AddCommentFragment::class.java.simpleName)!!.requireView()
        assertEquals("@Ada ", bar.findViewById<EditText>(R.id.add_comment_text).text.toString())
        compose("@Ada in thread")
        idleUntil { "@Ada in thread" in shown() }
        assertEquals(parent.id, server.comments.values.last().parentId)

        popup("my comment", R.id.comment_edit)
        compose("my edited comment")
        idleUntil { "my edited comment" in shown() }
        assertFalse("my comment" in shown())
        // No row stays activated once the edit is saved.
        assertFalse((0 until list.childCount).any { list.getChildAt(it).isActivated })

        // The menu's reply item works like the reply button.
        popup("question", R.id.comment_reply)
        compose("from the menu")
        idleUntil { "from the menu" in shown() }
        assertEquals(parent.id, server.comments.values.last().parentId)

        // an edited reply shows its new text as soon as the edit is saved
        popup("an answer", R.id.comment_edit)
        // Editing a reply replaces its text in place.
        compose("an edited answer")
        idleUntil { "an edited answer" in shown() }
        assertFalse("an answer" in shown())
    }

    @Test
    fun deleteReportAndBlockedUsers() {
        val bad = server.addComment("7", ada, "bad")
        server.addComment("7", fan, "mine")
        val blockedUser = server.addUser("Troll")
        server.addComment("7", blockedUser, "troll comment")
        server.pageSize = 10
        // The fan has blocked Troll, so that comment stays hidden; a pageSize of 10 fits all three
        // on one page.
        server.blocked[fan.id] = mutableSetOf(blockedUser.id)
        open()
        idleUntil { shown().size == 2 }
        assertEquals(listOf("bad", "mine"), shown())

        popup("bad", R.id.comment_report)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.report_comment_confirmation) }
        // Confirming the report records the fan on the comment and shows the confirmation toast.
        assertEquals(setOf(fan.id), bad.reportedBy)

        popup("mine", R.id.comment_delete)
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { shown() == listOf("bad") }
        assertEquals(listOf("bad"), shown())
        // The deleted comment is gone from the server, while the blocked user's comment, the last
        // key, stays stored.
        assertEquals(setOf(bad.id, server.comments.keys.last()), server.comments.keys.toSet())
    }

    @Test
    fun uploadProgressShowsInTheIndicator() {
        open()
        idleUntil { server.requests.any { it.startsWith("GET /articles/7/comments") } }
        // 20,000 bytes attached as video before sending.
        val video = File(RuntimeEnvironment.getApplication().cacheDir, "clip.mp4").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        val bar = screen.childFragmentManager.findFragmentByTag(AddCommentFragment::class.java.simpleName) as AddCommentFragment
        bar.attachMediaPresenter!!.attach(VideoAttachment(video.path))
        compose("with video")
        val progress = activity.findViewById<CircleProgressBar>(R.id.progress_bar)
        idleUntil { server.comments.isNotEmpty() }
        idleUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.comment_uploading_shortly) }
        // Once the upload is done, progress reads 100, the comment has one media item and the
        // attachment is cleared.
        assertEquals(100, progress.progress)
        assertEquals(1, server.comments.values.single().media.size)
        assertNull(bar.attachMediaPresenter!!.attachments.firstOrNull())

        // a post screen's results: -6 (media still uploading) tells, -5 reloads
        ShadowToast.reset()
        screen.onActivityResult(3, -6, null)
        assertEquals(activity.getString(R.string.comment_uploading_shortly), ShadowToast.getTextOfLatestToast())
        // The load count is taken here, so the -5 result must add another comments load on top of
        // it.
        val loads = server.requests.count { it.startsWith("GET /articles/7/comments") }
        screen.onActivityResult(3, -5, null)
        idleUntil { server.requests.count { it.startsWith("GET /articles/7/comments") } > loads }
        assertTrue(server.requests.count { it.startsWith("GET /articles/7/comments") } > loads)
    }
}
