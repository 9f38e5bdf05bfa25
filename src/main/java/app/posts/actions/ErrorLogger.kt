package app.posts.actions

import uk.co.valroro.disciple.core.kernel.model.value.BasicError

internal object ErrorLogger : (BasicError) -> Unit {

    override fun invoke(error: BasicError) {
        // Throws NullPointerException when the error carries no throwable.
        error.throwable!!.printStackTrace()
    }
}
