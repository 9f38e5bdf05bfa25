package app.api.groups

import l.b.g_2

import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto

import app.common.Either
import app.common.errors.basic.BasicError

/**
 * Both calls return the same GetGroupsResponseDto shape and take no arguments.
 */
interface GroupsApi {

    /**
     * Get joined groups for a user
     */
    fun getJoinedGroups(): g_2<Either<BasicError, GetGroupsResponseDto>>
    /**
     * Get groups for a user
     */
    fun getGroups(): g_2<Either<BasicError, GetGroupsResponseDto>>
}
