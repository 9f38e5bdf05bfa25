/*
 * Sends every call to Logcat under the tag AppLog; log and debug both use the debug level, while
 * warn and error use their own levels.
 */
package app.logging

import android.util.Log

/**
 * The app's one debug logger: each call logs its arguments, joined by spaces.
 */
object AppLog {
    private const val TAG = "AppLog"

    /**
     * joinToString prints null arguments as "null", so ("x", null, 3) becomes "x null 3".
     */
    private fun text(args: Array<out Any?>) = args.joinToString(" ")

    @JvmStatic
    fun log(vararg args: Any?) {
        Log.d(TAG, text(args))
    }

    @JvmStatic
    fun debug(vararg args: Any?) {
        Log.d(TAG, text(args))
    }

    @JvmStatic
    fun warn(vararg args: Any?) {
        Log.w(TAG, text(args))
    }

    @JvmStatic
    fun error(vararg args: Any?) {
        Log.e(TAG, text(args))
    }
}
