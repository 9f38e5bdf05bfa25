/*
 * Member list, join request, membership request and group types, all without members.
 */
package uk.co.valroro.disciple.core.service.members.dto

// Types of the app/api contracts, which only name them.

class GetMembersResponseDto
class GroupJoinRequestDto
class GroupMembershipRequestResponseDto
class GroupResponseDto
