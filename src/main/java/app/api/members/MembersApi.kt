package app.api.members

import io.reactivex.Observable

import uk.co.valroro.disciple.core.service.members.dto.GetMembersResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupJoinRequestDto
import uk.co.valroro.disciple.core.service.members.dto.GroupMembershipRequestResponseDto
import uk.co.valroro.disciple.core.service.members.dto.GroupResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Group ids are String while user ids are Long. Approve and decline report a Boolean. joinGroup
 * accepts a body typed Any and returns GroupJoinRequestDto. leaveGroup and cancelMembershipRequest
 * return Any, so callers get no typed result from them. Both next-page calls take a single url
 * string.
 */
interface MembersApi {

    /**
     * Load the group members
     */
    fun getGroupMembers(groupId: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Approve a membership request for a user within a group
     */
    fun approveMembershipRequest(
        groupId: String,
        userId: Long
    ): Observable<Either<BasicError, Boolean>>

    /**
     * Group join requests
     */
    fun getMembershipRequest(
        groupId: String
    ): Observable<Either<BasicError, GroupMembershipRequestResponseDto>>

    /**
     * Get next page of members for given group
     */
    fun getMembersNextPage(url: String): Observable<Either<BasicError, GetMembersResponseDto>>

    /**
     * Get next page of group membership request for given group
     */
    fun getNextGroupMembershipPage(url: String):
        Observable<Either<BasicError, GroupMembershipRequestResponseDto>>

    /**
     * Join a group
     */
    fun joinGroup(groupId: String, groupJoinRequestDto: Any):
        Observable<Either<BasicError, GroupJoinRequestDto>>

    /**
     * Leaves a group
     */
    fun leaveGroup(groupId: String): Observable<Either<BasicError, Any>>

    /**
     * Retrieves a specific group
     */
    fun getGroup(groupId: String): Observable<Either<BasicError, GroupResponseDto>>

    /**
     * Decline a membership request for a user within a group
     */
    fun declineMembershipRequest(
        groupId: String,
        userId: Long
    ): Observable<Either<BasicError, Boolean>>

    /**
     * Cancels membership request
     */
    fun cancelMembershipRequest(groupId: String):
        Observable<Either<BasicError, Any>>
}
