/*
 * Builds the app's simple AlertDialogs and a list view to use as dialog content. Each dialog
 * appears as soon as it is built, and each callback runs only on the path noted at its method.
 */
package app.helpers

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import uk.co.valroro.tomiarayomi1.R

/** The app's small dialogs. */
object DialogHelper {

    /** Asks to unfollow a hashtag; the action runs on yes. */
    fun showConfirmation(context: Context, hashtag: String, action: () -> Unit) {
        // Only the positive button runs the action; No or dismissing the dialog does nothing.
        AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.hashtag_unfollow_confirmation, hashtag))
            .setPositiveButton(R.string.yes) { _, _ -> action() }
            .setNegativeButton(R.string.no, null)
            .show()
    }

    /**
     * A null hashtag appears as an empty string in the message.
     */
    fun showUnfollowConfirmation(context: Context, hashtag: String?, onConfirm: () -> Unit) =
        showConfirmation(context, hashtag ?: "", onConfirm)

    /** A dialog's content: its title and a list of choices. */
    fun createListView(activity: Activity, title: Int, items: Int, listener: AdapterView.OnItemClickListener): View =
        ListView(activity).apply {
            // One plain text row for each entry of the string-array resource items.
            adapter = ArrayAdapter(activity, android.R.layout.simple_list_item_1, activity.resources.getStringArray(items))
            onItemClickListener = listener
            // The title is not drawn; it only becomes the list's content description.
            contentDescription = activity.getString(title)
        }

    fun showOutdatedOsDialog(context: Context, onShown: () -> Unit) {
        AlertDialog.Builder(context).setMessage(R.string.outdated_os_warning).setPositiveButton(R.string.ok, null).show()
        // onShown runs right after the dialog appears, not when the user closes it.
        onShown()
    }
}
