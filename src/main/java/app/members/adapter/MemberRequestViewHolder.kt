/*
 * Shows one group membership request with avatar, name, and approve and cancel buttons. Clicks go
 * to the shared callback with code 0 for the row, 1 for approve and 2 for cancel. Pressing either
 * button swaps both buttons for a progress bar, which only the next bind puts back.
 */
package app.members.adapter

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import uk.co.valroro.image.AvatarLoader
import uk.co.valroro.disciple.core.repository.members.model.entity.MemberListEntry
import uk.co.valroro.domain.kernel.adapter.BaseEndlessListViewHolder
import uk.co.valroro.model.PostImage
import uk.co.valroro.tomiarayomi1.R

class MemberRequestViewHolder(val root: View, onClick: ((MemberListEntry, Int) -> Unit)) :
    BaseEndlessListViewHolder<MemberListEntry>(root, onClick) {

    /**
     * This is assigned in bind. The listeners read it at click time and ignore clicks while it is
     * still null.
     */
    var element: MemberListEntry? = null

    private val memberName by lazy { root.findViewById<TextView>(R.id.group_info_member_name) }

    private val memberAvatar by lazy { root.findViewById<ImageView>(R.id.group_info_member_avatar) }

    private val approveLayout by lazy { root.findViewById<RelativeLayout>(R.id.approveLayout) }

    private val addFriendLayout by lazy { root.findViewById<RelativeLayout>(R.id.addFriendLayout) }

    private val approveButton by lazy { root.findViewById<TextView>(R.id.btn_accept) }

    private val cancelButton by lazy { root.findViewById<TextView>(R.id.btn_cancel) }

    private val progressBar by lazy { root.findViewById<ProgressBar>(R.id.progressBar) }

    /**
     * The listeners are set once per holder rather than per bind, so a recycled holder always
     * reports its current element.
     */
    init {
        approveButton.setOnClickListener {
            toggleProgress(this, true)
            element?.let { onClick(it, 1) }
        }

        cancelButton.setOnClickListener {
            toggleProgress(this, true)
            element?.let { onClick(it, 2) }
        }

        root.setOnClickListener { element?.let { onClick(it, 0) }
        }
    }

    override fun bind(element: MemberListEntry) {
        super.bind(element)
        this.element = element
        when (element) {
            is MemberListEntry.MemberRequest -> {
                AvatarLoader.load(element.groupMembershipRequest.user.avatar?.let { PostImage.fromCore(it) }, memberAvatar, element.groupMembershipRequest.user.id.toLong())
                // This clears any progress state left over from a request this recycled holder
                // showed before.
                toggleProgress(this, false)
                approveLayout.visibility = View.VISIBLE
                // The layout is shared with member rows, so the friend controls must be hidden
                // here.
                addFriendLayout.visibility = View.GONE
                memberName.text = element.groupMembershipRequest.user.displayName
            }
            else -> {}
        }
    }

    private fun toggleProgress(viewHolder: MemberRequestViewHolder, visible: Boolean) {
        val progressVisibility = if (visible) View.VISIBLE else View.GONE
        // INVISIBLE keeps the buttons' space, so the row does not shift while the progress bar
        // shows.
        val buttonVisibility = if (visible) View.INVISIBLE else View.VISIBLE
        viewHolder.progressBar.visibility = progressVisibility
        viewHolder.approveButton.visibility = buttonVisibility
        viewHolder.cancelButton.visibility = buttonVisibility
    }
}
