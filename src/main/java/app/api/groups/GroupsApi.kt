package app.api.groups

import io.reactivex.Observable as g_2

import uk.co.valroro.disciple.core.service.groups.dto.GetGroupsResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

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
