/*
 * Models the rows of a member list: two header singletons, a member row and a join-request row.
 * MemberUser and GroupMembershipRequest are the data those rows carry, not rows themselves.
 */
package uk.co.valroro.disciple.core.repository.members.model.entity

import uk.co.valroro.disciple.core.kernel.model.value.ImageFromApi

/** A row of a group's member list. */
sealed class MemberListEntry {
    object MembersHeader : MemberListEntry()

    object RequestHeader : MemberListEntry()

    class Member(val user: MemberUser) : MemberListEntry()

    class MemberRequest(val groupMembershipRequest: GroupMembershipRequest) : MemberListEntry()

    class MemberUser(val id: String, val displayName: String?, val avatar: ImageFromApi?)

    class GroupMembershipRequest(val id: String, val user: MemberUser)
}
