/*
 * Sets up the endless list adapter for member list entries. Each entry is routed by its type to
 * one of three view holders in viewHolders, and a separate loader layout is paired with
 * LoaderViewHolder. The caller's onClick, which takes the entry and an Int code, is handed to the
 * base adapter unchanged.
 */
package app.members.adapter

import app.kernel.adapter.BaseEndlessListAdapter
import app.kernel.adapter.LoaderViewHolder
import uk.co.valroro.disciple.core.repository.members.model.entity.MemberListEntry
import uk.co.valroro.tomiarayomi1.R

/**
 * The selector's numbers are positions in viewHolders, so reordering that list changes which
 * holder each type gets. Both headers share the divider at 0. Member and MemberRequest share one
 * layout but get different holders at 1 and 2. The when has no else branch, so a new entry subtype
 * will not compile until it is given an index.
 */
class MemberListAdapter(val onClick: ((MemberListEntry, Int) -> Unit)) :
        BaseEndlessListAdapter<MemberListEntry>(
                loaderViewHolder = R.layout.group_info_member_item_extended_loader to LoaderViewHolder::class,
                viewHolders = listOf(
                        R.layout.group_item_member_divider to MemberDividerViewHolder::class,
                        R.layout.group_info_member_item_extended to MemberItemViewHolder::class,
                        R.layout.group_info_member_item_extended to MemberRequestViewHolder::class
                ),
                // Maps each entry to the index of its view holder in viewHolders
                viewTypeSelector = { _: Int, element: MemberListEntry ->
                    when (element) {
                        is MemberListEntry.MembersHeader -> 0
                        is MemberListEntry.RequestHeader -> 0
                        is MemberListEntry.Member -> 1
                        is MemberListEntry.MemberRequest -> 2
                    }
                },
                onClick = onClick) {

    companion object ViewTypeSelector

}
