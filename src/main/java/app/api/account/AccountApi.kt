/*
 * Declares account calls that each return an RxJava Observable of Either, with BasicError on the
 * left and the response DTO on the right.
 */
package app.api.account

import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.ResponseBody

import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CustomUserFieldsDto
import uk.co.valroro.disciple.core.service.account.dto.FriendResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

interface AccountApi {
    fun getCustomUserFields(): Observable<Either<BasicError, CustomUserFieldsDto>>
    fun getAccount(): Observable<Either<BasicError, AccountResponseDto>>
    /**
     * Unlike getAccount, this needs a userId string and yields a FriendResponseDto.
     */
    fun getFriendAccount(userId: String): Observable<Either<BasicError, FriendResponseDto>>
    /**
     * The body is a raw Gson JsonObject rather than a DTO, and the result is an untyped okhttp
     * ResponseBody that the caller reads itself.
     */
    fun updateCustomUserValues(body: JsonObject): Observable<Either<BasicError, ResponseBody>>
}
