/*
 * Keeps two values in a private SharedPreferences file: when the warning was last shown, in epoch
 * milliseconds with 0 meaning never, and the last group key.
 */
package app.repository.storage

import android.content.Context

/** What the app keeps on the device between runs. */
class LocalDataStorage(context: Context) {
    private val preferences = context.getSharedPreferences("local_data", Context.MODE_PRIVATE)

    fun lastWarningShownAt() = preferences.getLong("last_warning_shown_at", 0)

    /**
     * apply writes in the background, but reads see the new value at once.
     */
    fun markWarningShown() = preferences.edit().putLong("last_warning_shown_at", System.currentTimeMillis()).apply()

    fun getLastGroupKey(): String? = preferences.getString("last_group_key", null)
}
