package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import uk.co.valroro.image.AvatarLoader
import app.theme.ThemeManager
import org.jetbrains.anko.onClick
import uk.co.valroro.helpers.navmenu.JsonConfiguration
import uk.co.valroro.model.Participant
import uk.co.valroro.model.Relationship
import uk.co.valroro.model.WithId
import uk.co.valroro.tomiarayomi1.R

class GroupInfoMembersAdapter(
        val jsonConfiguration: JsonConfiguration
) : BaseItemAdapter<GroupInfoMembersAdapter.ParticipantWrapper>() {

    private var onRequestResponded: OnRequestResponded? = null

    // headers of the default view type (0) use their header id as view type
    override fun getItemViewType(position: Int): Int =
            super.getItemViewType(position).let {
                if (it == 0) {
                    val rowRow = getData()[position]
                    if (rowRow.isHeader) rowRow.id.toInt() else it
                } else it
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // -1000 is the footer view type
        if (getItemViewType(position) == -1000) return

        val rowRow = getData()[position]
        if (rowRow.isHeader) {
            (holder as DividerViewHolder).getTitle().text = rowRow.dividerTitle
            return
        }
        // Rows that are not headers must carry a participant; the `!!` throws otherwise.
        val participant = rowRow.participant!!
        super.onBindViewHolder(holder, position)
        holder as MemberViewHolder
        holder.getName().text = rowRow.participant?.displayName
        holder.getName().text = getData()[position].participant?.displayName
        AvatarLoader.load(
                getData()[position].participant?.avatar,
                holder.getAvatar(),
                getData()[position].participant?.id ?: throw NullPointerException())
        // Holders are recycled and may still show a spinner from an earlier click, so loading is
        // reset on every bind.
        if (rowRow.isRequest) {
            holder.setApproveLoading(false)
            holder.getApproveLayout().visibility = View.VISIBLE
            holder.getAddFriendLayout().visibility = View.GONE
        } else {
            holder.setAddFriendLoading(false)
            holder.getApproveLayout().visibility = View.GONE
            holder.getAddFriendLayout().visibility = View.VISIBLE
            // Add-friend is hidden when friends and messaging are off, when the participant
            // refuses requests, or when the participant is already a friend or is self.
            if (!jsonConfiguration.friendsAndMessagingEnabled || !participant.acceptsFriendRequests || participant.relationship == Relationship.FRIEND || participant.relationship == Relationship.SELF) {
                holder.getAddFriendLayout().visibility = View.GONE
            } else {
                if (participant.relationship == Relationship.OUTGOING_FRIEND_REQUEST) {
                    holder.setAddFriendLoading(false)
                    holder.getAddFriendIcon().visibility = View.GONE
                    holder.getAddFriendText().setText(R.string.user_friend_requested)
                    holder.getAddFriendText().setTextColor(ThemeManager.from(holder.getRootView()).getColor("wall_text"))
                } else if (participant.relationship == Relationship.INCOMING_FRIEND_REQUEST) {
                    holder.setAddFriendLoading(false)
                    holder.getAddFriendIcon().visibility = View.GONE
                    holder.getAddFriendText().setText(R.string.user_friend_request_incoming)
                    holder.getAddFriendText().setTextColor(ThemeManager.from(holder.getRootView()).getColor("wall_text"))
                } else {
                    holder.setAddFriendLoading(false)
                    holder.getAddFriendIcon().visibility = View.VISIBLE
                    holder.getAddFriendText().setText(R.string.fm_add_friend)
                    holder.getAddFriendText().setTextColor(ThemeManager.from(holder.getRootView()).getColor("wall_tint"))
                }
            }
        }

        // Listeners are set again on each bind so they capture this row's participant.
        holder.getAcceptButton().setOnClickListener {
            holder.setApproveLoading(true)
            this.onRequestResponded?.onRequestAnswered(rowRow.participant!!, true)
        }

        holder.getCancelButton().setOnClickListener {
            holder.setApproveLoading(true)
            this.onRequestResponded?.onRequestAnswered(rowRow.participant!!, false)
        }

        holder.getAddFriendIcon().setOnClickListener {
            holder.setAddFriendLoading(true)
            this.onRequestResponded?.onFriendRequestSent(participant.id)
        }

        // Add-friend text handler. An incoming request does nothing here. An outgoing request is
        // cancelled; any other relationship sends a request. The spinner stays until the row is
        // rebound.
        holder.getAddFriendText().onClick {
            if (participant.relationship == Relationship.INCOMING_FRIEND_REQUEST) {
                return@onClick
            }

            holder.setAddFriendLoading(true)
            if (participant.relationship == Relationship.OUTGOING_FRIEND_REQUEST) {
                this.onRequestResponded?.onFriendRequestCanceled(participant.id)
            } else {
                this.onRequestResponded?.onFriendRequestSent(participant.id)
            }
        }
    }

    /**
     * Views are inflated with no parent. The layout_* attributes on each layout's root are
     * therefore not applied.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // -1000 is the footer view type
        if (viewType == -1000) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.list_footer, null, false)
            return FooterViewHolder(view)
        }
        else if (viewType == GroupInfoMembersAdapter.getMembersHeaderId() || viewType == GroupInfoMembersAdapter.getRequestHeaderId()) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.group_item_member_divider, null, false)
            return DividerViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.group_info_member_item_extended, null, false)
            return MemberViewHolder(view)
        }
    }

    fun setOnRequestRespondedListener(onRequestResponded: GroupInfoMembersAdapter.OnRequestResponded) {
        this.onRequestResponded = onRequestResponded
    }

    /**
     * Returns the first row with this id, or null.
     */
    private fun findRowById(id: Long): ParticipantWrapper? {
        var wrapper: ParticipantWrapper?
        for (_wrapper in getData()) {
            wrapper = if (_wrapper.id == id) _wrapper
            else null
            if (wrapper != null) return wrapper
        }
        return null
    }

    /**
     * Does nothing if no row matches. Otherwise it rebinds the row so the "requested" state shows.
     */
    fun markFriendRequestSent(id: Long) {
        val row = findRowById(id)
        if (row != null) {
            row.participant?.relationship = Relationship.OUTGOING_FRIEND_REQUEST
            notifyItemChanged(getData().indexOf(row))
        }
    }

    /**
     * Rebinds the row with no relationship, so add-friend shows again.
     */
    fun removeRelationship(id: Long) {
        val row = findRowById(id)
        if (row != null) {
            row.participant?.relationship = Relationship.NO_RELATION
            notifyItemChanged(getData().indexOf(row))
        }
    }

    /**
     * A MEMBERS header is added only when there are no MEMBER rows yet and the list is not empty.
     * For example, a first call with 3 members adds 4 rows, and a later call with 2 members adds
     * 2.
     */
    fun addMembers(members: List<Participant>) {
        val wrappers = mutableListOf<GroupInfoMembersAdapter.ParticipantWrapper>()
        if (!hasMembers() && members.isNotEmpty()) {
            wrappers.add(GroupInfoMembersAdapter.ParticipantWrapper(
                    null,
                    GroupInfoMembersAdapter.RowType.MEMBERS_HEADER,
                    "MEMBERS"))
        }
        for (row in members) {
            wrappers.add(GroupInfoMembersAdapter.ParticipantWrapper(
                    row,
                    GroupInfoMembersAdapter.RowType.MEMBER))
        }
        addInPosition(wrappers)
    }

    fun hasMembers(): Boolean {
        for (row in getData()) {
            if (row.rowType == GroupInfoMembersAdapter.RowType.MEMBER) return true
        }
        return false
    }

    companion object {
        /**
         * These negative ids serve both as header row ids and as their view types. They stay clear
         * of the footer type, -1000, and of the default type, 0.
         */
        private var requestHeaderId = -1002
        private var membersHeaderId = -1003

        fun getRequestHeaderId(): Int = requestHeaderId

        fun getMembersHeaderId(): Int = membersHeaderId
    }

    interface OnRequestResponded {
        fun onFriendRequestSent(id: Long)

        fun onRequestAnswered(member: Participant, approved: Boolean)

        fun onFriendRequestCanceled(id: Long)
    }

    enum class RowType {
        REQUEST,
        MEMBER,
        REQUEST_HEADER,
        MEMBERS_HEADER
    }

    /**
     * id is the participant's id if there is one, otherwise the header id, otherwise 0.
     */
    class ParticipantWrapper(var participant: Participant?, var rowType: RowType, val dividerTitle : String = "") : WithId {

        override val id: Long
            get() {
                return participant?.id
                        ?: if (rowType == GroupInfoMembersAdapter.RowType.MEMBERS_HEADER) {
                            GroupInfoMembersAdapter.getMembersHeaderId().toLong()
                        } else if (rowType == GroupInfoMembersAdapter.RowType.REQUEST_HEADER) {
                            GroupInfoMembersAdapter.getRequestHeaderId().toLong()
                        } else {
                            0
                        }
            }

        val isHeader: Boolean
            get() = rowType == GroupInfoMembersAdapter.RowType.REQUEST_HEADER || rowType == GroupInfoMembersAdapter.RowType.MEMBERS_HEADER

        val isRequest: Boolean
            get() = rowType == GroupInfoMembersAdapter.RowType.REQUEST
    }
}
