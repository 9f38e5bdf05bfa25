/*
 * Robolectric tests that drive list adapters and view holders directly. Each test creates and
 * binds rows by hand, reads and clicks their views, and checks the callbacks it recorded. The row
 * helper does for one position what a RecyclerView would, and it can rebind an existing holder
 * after the adapter's state changes. The last test also loads an event through EventViewActivityVM
 * from a BackendStandIn server. It holds the io scheduler back to show that the request does not
 * start on the caller's thread.
 */
package app.adapter

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.members.adapter.MemberListAdapter
import app.members.adapter.MemberRequestViewHolder
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import uk.co.valroro.backend.BackendStandIn
import uk.co.valroro.application.DiscipleApplication
import uk.co.valroro.disciple.core.repository.events.model.entity.Event
import uk.co.valroro.disciple.core.repository.events.model.value.EventDirection
import uk.co.valroro.disciple.core.repository.members.model.entity.MemberListEntry
import uk.co.valroro.domain.events.EventListViewHolder
import uk.co.valroro.domain.events.EventViewActivityVM
import uk.co.valroro.helpers.navmenu.JsonConfiguration
import uk.co.valroro.model.Group
import uk.co.valroro.model.HashtagSearchItem
import uk.co.valroro.model.MailingListItem
import uk.co.valroro.model.Participant
import uk.co.valroro.model.Relationship
import uk.co.valroro.tomiarayomi1.R

@RunWith(RobolectricTestRunner::class)
class RowsTest {
    // an activity context, for rows that show dialogs
    private val activity = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity::class.java).setup().get()
    /**
     * Serves only as the parent argument to onCreateViewHolder, so rows inflate with the
     * activity's theme.
     */
    private val parent = FrameLayout(activity)

    /**
     * Creates a holder for the position's view type unless one is passed, then binds it; passing a
     * holder rebinds it in place, as a recycled row would be.
     */
    private fun <VH : RecyclerView.ViewHolder> RecyclerView.Adapter<VH>.row(position: Int, holder: VH? = null): VH =
        (holder ?: onCreateViewHolder(parent, getItemViewType(position))).also { onBindViewHolder(it, position) }

    /**
     * Reads a TextView's text by id inside a row; a missing id makes the lookup fail.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun groupMembersAndFriendControls() {
        // Friends and messaging are enabled here, so member rows carry the add-friend controls
        // that are checked below.
        val adapter = GroupInfoMembersAdapter(JsonConfiguration(friendsAndMessagingEnabled = true))
        val calls = mutableListOf<String>()
        adapter.setOnRequestRespondedListener(object : GroupInfoMembersAdapter.OnRequestResponded {
            override fun onFriendRequestSent(id: Long) { calls += "sent $id" }
            override fun onRequestAnswered(member: Participant, approved: Boolean) { calls += "answered ${member.id} $approved" }
            override fun onFriendRequestCanceled(id: Long) { calls += "canceled $id" }
        })
        adapter.addMembers(listOf(Participant(1, "Ada"), Participant(2, "Bob", relationship = Relationship.FRIEND)))
        adapter.addMembers(listOf(Participant(3, "Cy", relationship = Relationship.INCOMING_FRIEND_REQUEST)))
        // Two addMembers calls with three members in all give four items, the MEMBERS divider at 0
        // and one row each, so the second call appends rather than replaces.
        assertEquals(4, adapter.itemCount)
        assertEquals("MEMBERS", (adapter.row(0) as DividerViewHolder).getTitle().text.toString())

        val ada = adapter.row(1) as MemberViewHolder
        assertEquals("Ada", ada.getName().text.toString())
        assertEquals(activity.getString(R.string.fm_add_friend), ada.getAddFriendText().text.toString())
        // The click shows the progress spinner and reports "sent 1"; the requested text appears
        // only after markFriendRequestSent and a rebind.
        ada.getAddFriendText().performClick()
        assertEquals(View.VISIBLE, ada.getAddFriendProgress().visibility)
        adapter.markFriendRequestSent(1)
        adapter.row(1, ada)
        assertEquals(activity.getString(R.string.user_friend_requested), ada.getAddFriendText().text.toString())
        // A click on a member whose request is pending reports a cancel instead of a new request.
        ada.getAddFriendText().performClick()
        // removeRelationship resets Ada, so the rebound row offers add-friend again.
        adapter.removeRelationship(1)
        adapter.row(1, ada)
        assertEquals(activity.getString(R.string.fm_add_friend), ada.getAddFriendText().text.toString())
        assertEquals(listOf("sent 1", "canceled 1"), calls)

        // Bob is already a friend, so his row hides the add-friend layout.
        assertEquals(View.GONE, (adapter.row(2) as MemberViewHolder).getAddFriendLayout().visibility)
        val cy = adapter.row(3) as MemberViewHolder
        assertEquals(activity.getString(R.string.user_friend_request_incoming), cy.getAddFriendText().text.toString())
        // Tapping an incoming request's text reaches none of the three listener methods, so the
        // call count stays at two.
        cy.getAddFriendText().performClick()
        assertEquals(2, calls.size)
    }

    @Test
    fun memberRequestsAreApprovedAndCancelled() {
        val clicks = mutableListOf<Int>()
        // The listener receives an action number for each click, which the test records in order.
        val adapter = MemberListAdapter { _, action -> clicks += action }
        val request = MemberListEntry.MemberRequest(MemberListEntry.GroupMembershipRequest("9",
            MemberListEntry.MemberUser("5", "Dee", null)))
        // Three entries give four items; the header, the request and Eve fill positions 0 to 2,
        // and the adapter supplies the fourth item itself.
        adapter.setItems(listOf(MemberListEntry.RequestHeader, request, MemberListEntry.Member(MemberListEntry.MemberUser("6", "Eve", null))), true)
        assertEquals(4, adapter.itemCount)
        assertEquals(activity.getString(R.string.group_requests_header), text(adapter.row(0).itemView, R.id.title))
        val row = adapter.row(1) as MemberRequestViewHolder
        assertEquals("Dee", text(row.itemView, R.id.group_info_member_name))
        // Accept shows the row's progress bar; accept, cancel and a tap on the row itself then
        // report actions 1, 2 and 0 in that order.
        row.itemView.findViewById<View>(R.id.btn_accept).performClick()
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.progressBar).visibility)
        row.itemView.findViewById<View>(R.id.btn_cancel).performClick()
        row.itemView.performClick()
        assertEquals(listOf(1, 2, 0), clicks)
        assertEquals("Eve", text(adapter.row(2).itemView, R.id.group_info_member_name))
    }

    @Test
    fun hashtagGroupAndMailingListRows() {
        val unfollowed = mutableListOf<String>()
        // The callback runs only after an unfollow is confirmed, and it records the hashtag's
        // text.
        val following = HashtagFollowingAdapter { unfollowed += it.text }
        following.addInPosition(listOf(HashtagSearchItem("tour", 12), HashtagSearchItem("live", 3)))
        val tour = following.row(0) as HashtagFollowingAdapter.FollowingViewHolder
        assertEquals("tour", tour.tagText.text.toString())
        // The count 12 is shown as "12 posts".
        assertEquals("12 posts", tour.countText.text.toString())
        // Unfollow asks for confirmation first: nothing is reported until the dialog's positive
        // button is pressed and the main looper runs.
        tour.unfollowButton.performClick()
        assertTrue(unfollowed.isEmpty())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, tour.progressBar.visibility)
        assertEquals(listOf("tour"), unfollowed)
        // Removal goes by hashtag text, which leaves only "live".
        following.removeHashtagByName("tour")
        assertEquals(listOf("live"), following.items.map { it.text })

        val tapped = mutableListOf<Any>()
        val suggestion = activity.layoutInflater.inflate(R.layout.item_suggestion, parent, false)
        HashtagSuggestionViewHolder(suggestion) { tapped += it.text }.bindData(HashtagSearchItem("tour", 2))
        // The suggestion row's count text ends in a space: 2 becomes "2 posts ".
        assertEquals("2 posts ", text(suggestion, R.id.item_suggestion_right_txt))
        suggestion.performClick()
        val groupRow = activity.layoutInflater.inflate(R.layout.item_suggestion, parent, false)
        // A group suggestion shows the name on the left and the membership type on the right; a
        // tap reports the group's key.
        GroupSuggestionViewHolder(groupRow) { tapped += it.key }.bindData(Group("g1", "Crew", Group.MembershipType("Admin")))
        assertEquals("Crew", text(groupRow, R.id.item_suggestion_left_txt))
        assertEquals("Admin", text(groupRow, R.id.item_suggestion_right_txt))
        groupRow.performClick()
        assertEquals(listOf<Any>("tour", "g1"), tapped)

        val lists = listOf(MailingListItem(1, "News", optOut = true), MailingListItem(2, "Offers", optOut = false))
        val mailing = MailingListAdapter(lists)
        val holder = mailing.row(0)
        val box = holder.itemView.findViewById<CheckBox>(R.id.element)
        // News has optOut true and shows as checked, so a checked box stands for optOut.
        assertTrue(box.isChecked)
        // Rebinding the same holder to Offers must leave News's flag alone; the click that follows
        // writes optOut true into Offers, the item the holder is bound to now.
        mailing.row(1, holder)
        assertTrue(lists[0].optOut)
        box.performClick()
        assertTrue(lists[1].optOut)
        // Item ids come from each list item's id: position 1 is Offers, whose id is 2.
        assertEquals(2L, mailing.getItemId(1))
    }

    @Test
    fun eventRowsAndLoadingAnEvent() {
        val row = activity.layoutInflater.inflate(R.layout.item_event, parent, false)
        val clicks = mutableListOf<Int>()
        // The holder reports row and button clicks as numbered actions.
        val holder = EventListViewHolder(row) { _, action -> clicks += action }
        holder.bind(Event(1, "Gig", "Hall", "Leeds", "FRI", "12", "DEC", "2026", "20:00", listOf(Event.Button("Tickets"))))
        assertEquals("FRI", text(row, R.id.gigevent_dayofweek))
        assertEquals("Hall", text(row, R.id.gigevent_venue))
        assertEquals("Tickets", text(row, R.id.event_button_1))
        // With only one button, the second button slot is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, row.findViewById<View>(R.id.event_button_2).visibility)
        // The first event button reports action 1 and a tap on the row reports 4.
        row.findViewById<View>(R.id.event_button_1).performClick()
        row.performClick()
        assertEquals(listOf(1, 4), clicks)
        // FUTURE paints the day-of-week background with fixed_color_red_strong.
        holder.setDirection(EventDirection.FUTURE)
        assertEquals(activity.getColor(R.color.fixed_color_red_strong),
            (row.findViewById<View>(R.id.gigevent_dayofweek).background as android.graphics.drawable.ColorDrawable).color)

        // The server is shut down in finally, so a failed assertion does not leave it running.
        val server = BackendStandIn.start(RuntimeEnvironment.getApplication())
        try {
            server.events[42] = mapOf("id" to 42, "name" to "Festival", "venue" to "Park")
            val model = EventViewActivityVM(DiscipleApplication.appComponent.eventsRepository)
            val io = TestScheduler()
            // Routing io work to a TestScheduler keeps the load queued until triggerActions, which
            // is what the following check relies on.
            RxJavaPlugins.setIoSchedulerHandler { io }
            model.initialize(42L)
            // the request waits for the io scheduler, not the caller's thread
            assertFalse(server.requests.any { it.startsWith("GET /events") })
            // The handler is reset before triggering, so later io scheduling uses the real
            // scheduler; the queued work still runs when it is triggered.
            RxJavaPlugins.reset()
            io.triggerActions()
            val deadline = System.currentTimeMillis() + 10_000
            // Polls for up to ten seconds, idling the main looper each time so that a result
            // posted there can reach model.event.
            while (model.event.value == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            assertEquals("Festival", model.event.value!!.name)
            assertFalse(model.event.value!!.venue.isNullOrEmpty())
        } finally {
            server.shutdown()
        }
    }
}
