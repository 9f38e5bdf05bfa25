package app.api.account

import com.google.gson.JsonObject as n_2

import io.reactivex.Observable as g_2

import okhttp3.ResponseBody as g0

import uk.co.valroro.disciple.core.service.account.dto.AccountResponseDto
import uk.co.valroro.disciple.core.service.account.dto.CustomUserFieldsDto
import uk.co.valroro.disciple.core.service.account.dto.FriendResponseDto

import uk.co.valroro.disciple.core.kernel.Either
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

/**
 * Every call returns its result wrapped in Either, with failures carried as BasicError on the
 * left.
 */
interface AccountApi {
    fun getCustomUserFields(): g_2<Either<BasicError, CustomUserFieldsDto>>
    fun getAccount(): g_2<Either<BasicError, AccountResponseDto>>
    /**
     * The user id is passed as a String here.
     */
    fun getFriendAccount(userId: String): g_2<Either<BasicError, FriendResponseDto>>
    fun updateCustomUserValues(body: n_2): g_2<Either<BasicError, g0>>
}
