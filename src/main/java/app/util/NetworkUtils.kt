/*
 * Checks whether the device is connected using ConnectivityManager's active network. It answers
 * false when there is no active network or the context is null.
 */
package app.util

import android.content.Context
import android.net.ConnectivityManager

/** Whether the device is online. */
class NetworkUtils(private val context: Context) {
    fun isEnabled() = isConnected(context)

    companion object {
        @JvmStatic
        fun isNetworkAvailable(context: Context?) = context != null && isConnected(context)

        @JvmStatic
        @Suppress("DEPRECATION")
        fun isConnected(context: Context): Boolean =
            (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
    }
}
