/*
 * Passes each tag and message straight to AppLog.log with nothing added.
 */
package uk.co.valroro.disciple.core.kernel.logger

import app.logging.AppLog

/**
 * The logger handed to the core's repositories and screens; it writes through the app's one log.
 */
class DiscipleLogger {
    fun log(tag: String, msg: String) = AppLog.log(tag, msg)
}
