/*
 * Carries a failure's code, message and cause; toString shows only the code and message, never the
 * throwable.
 */
package uk.co.valroro.disciple.core.kernel.model.value

/**
 * An error as the app passes it on: a code, a message and the throwable behind it, if any.
 */
class BasicError(val code: Int = 0, val message: String = "", val throwable: Throwable? = null) {
    /** The message, for the user. */
    val errorMessage: String get() = message

    override fun toString() = "BasicError($code, $message)"
}
