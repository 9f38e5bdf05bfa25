/*
 * Binds a member entry's name and avatar and hides the approve controls, so member rows never show
 * request actions.
 */
package app.members.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import uk.co.valroro.disciple.core.repository.members.model.entity.MemberListEntry
import uk.co.valroro.domain.kernel.adapter.BaseEndlessListViewHolder
import uk.co.valroro.image.AvatarLoader
import uk.co.valroro.model.PostImage
import uk.co.valroro.tomiarayomi1.R

/** A member's row: avatar and name; a tap calls back with action 0. */
class MemberItemViewHolder(val root: View, onClick: (MemberListEntry, Int) -> Unit) :
    BaseEndlessListViewHolder<MemberListEntry>(root, onClick) {

    override fun bind(element: MemberListEntry) {
        // Only Member entries may reach this holder; any other MemberListEntry throws
        // ClassCastException.
        val user = (element as MemberListEntry.Member).user
        root.findViewById<TextView>(R.id.group_info_member_name).text = user.displayName
        // A member without an avatar passes null to AvatarLoader.
        AvatarLoader.load(user.avatar?.let { PostImage.fromCore(it) }, root.findViewById<ImageView>(R.id.group_info_member_avatar), user.id.toLong())
        root.findViewById<View>(R.id.approveLayout).visibility = View.GONE
        // Set on every bind, so a recycled row calls back with the element it currently shows.
        root.setOnClickListener { onClick(element, 0) }
    }
}
