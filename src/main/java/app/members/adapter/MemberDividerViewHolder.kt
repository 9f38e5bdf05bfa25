/*
 * Binds a divider row of the members list to either the requests header text or the members header
 * text.
 */
package app.members.adapter

import android.view.View
import android.widget.TextView
import uk.co.valroro.disciple.core.repository.members.model.entity.MemberListEntry
import uk.co.valroro.domain.kernel.adapter.BaseEndlessListViewHolder
import uk.co.valroro.tomiarayomi1.R

/** The title row of the members or of the requests. */
class MemberDividerViewHolder(val root: View, onClick: (MemberListEntry, Int) -> Unit) :
    BaseEndlessListViewHolder<MemberListEntry>(root, onClick) {

    override fun bind(element: MemberListEntry) {
        // Any entry other than RequestHeader gets the members header.
        root.findViewById<TextView>(R.id.title).setText(
            if (element is MemberListEntry.RequestHeader) R.string.group_requests_header else R.string.group_members_header)
    }
}
