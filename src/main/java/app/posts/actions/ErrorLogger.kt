package app.posts.actions

import app.logging.AppLog
import uk.co.valroro.disciple.core.kernel.model.value.BasicError

internal object ErrorLogger : (BasicError) -> Unit {

    override fun invoke(error: BasicError) {
        // An error without a throwable is logged as itself.
        error.throwable?.printStackTrace() ?: AppLog.error(error)
    }
}
