/*
 * Opens the system chooser to share a URL as plain text, using the title as both the subject and
 * the chooser's heading.
 */
package app.helpers

import android.app.Activity
import android.content.Intent

class ShareHelper {
    fun share(url: String, title: String, activity: Activity) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_SUBJECT, title)
            .putExtra(Intent.EXTRA_TEXT, url)
        activity.startActivity(Intent.createChooser(send, title))
    }
}
