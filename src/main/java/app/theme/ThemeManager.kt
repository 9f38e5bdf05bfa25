/*
 * Resolves theme colours by looking up a colour resource named by the key in the app's package.
 */
package app.theme

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat

/** The app's theme colours, named by key ("top_bar_background", "post_text"...) as colour resources. */
class ThemeManager private constructor(private val context: Context) {

    /**
     * getIdentifier returns 0 for an unknown name, so a missing key answers 0, the same value as
     * transparent black; color() tells the two cases apart.
     */
    fun colorFor(key: String): Int {
        val id = context.resources.getIdentifier(key, "color", context.packageName)
        return if (id == 0) 0 else ContextCompat.getColor(context, id)
    }

    fun getInt(key: String) = colorFor(key)

    fun getColor(key: String) = colorFor(key)

    /** The colour of the key, or null when the theme has none. */
    fun color(key: String): Int? = colorFor(key).takeIf { context.resources.getIdentifier(key, "color", context.packageName) != 0 }

    /**
     * Every factory builds a new instance over the given context; none of them is cached.
     */
    companion object {
        @JvmStatic
        fun from(context: Context) = ThemeManager(context)

        @JvmStatic
        fun getInstance(context: Context) = from(context)

        @JvmStatic
        fun from(view: View) = from(view.context)

        fun themeFor(context: Context): ThemeManager? = from(context)
    }
}
