/*
 * Turns an exception into BasicError code -1, using its message, or its class name when it has
 * none.
 */
package app.posts.kernel

import uk.co.valroro.disciple.core.kernel.model.value.BasicError

object ErrorMapper {
    fun map(e: RuntimeException) = BasicError(-1, e.message ?: e.javaClass.simpleName, e)
}
