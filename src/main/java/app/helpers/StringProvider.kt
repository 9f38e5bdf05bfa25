/*
 * Wraps a Context so that string resource ids can be resolved.
 */
package app.helpers

import android.content.Context

/** The app's strings, for classes that hold no context. */
class StringProvider(private val context: Context) {
    fun getString(id: Int): String = context.getString(id)
}
