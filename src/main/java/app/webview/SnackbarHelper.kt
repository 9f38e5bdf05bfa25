/*
 * Shows long snackbars on the activity's content view. Every variant ends in show(text), and the
 * resource overload resolves the string first.
 */
package app.webview

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import uk.co.valroro.tomiarayomi1.R

/** Short messages at the bottom of a screen. */
class SnackbarHelper(private val activity: Activity) {
    fun show(text: String) = Snackbar.make(activity.findViewById(android.R.id.content), text, Snackbar.LENGTH_LONG).show()

    fun show(textRes: Int) = show(activity.getString(textRes))

    fun showNoConnection() = show(R.string.no_internet_connection)

    fun showNoNetwork() = showNoConnection()

    fun showWarning(text: String) = show(text)

    fun showMessage(text: String) = show(text)
}
