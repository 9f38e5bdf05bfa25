package app.api.groups

import io.reactivex.Observable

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
    fun getJoinedGroups(): Observable<Either<BasicError, GetGroupsResponseDto>>
    /**
     * Get groups for a user
     */
    fun getGroups(): Observable<Either<BasicError, GetGroupsResponseDto>>
}
