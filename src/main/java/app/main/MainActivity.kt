package app.main

import app.logging.AppLog
import io.reactivex.functions.Consumer
import retrofit.RetrofitError
import rx.functions.Action1

/**
 * Config fetch errors are only logged, never rethrown.
 */
object ConfigErrorLogger : Action1<RetrofitError> {
    override fun call(e: RetrofitError) {
        AppLog.error("Error fetching new config ${e.message}")
    }
}

/**
 * Prints the stack trace and nothing else.
 */
object ErrorPrinter : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        e.printStackTrace()
    }
}
