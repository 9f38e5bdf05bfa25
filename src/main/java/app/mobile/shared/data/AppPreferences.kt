package app.mobile.shared.data

import android.content.Context

/** The app's preferences on the device. */
class AppPreferences(context: Context) {
    private val preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    fun markPush() = preferences.edit().putLong("last_push_at", System.currentTimeMillis()).apply()
}
