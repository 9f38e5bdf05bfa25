/*
 * The contract of a post attachment: its media type for analytics, how it draws itself into a
 * thumbnail container, and an upload that ends by calling complete or failure.
 */
package app.presenter.attachment

import android.content.Context
import android.view.ViewGroup
import app.trackers.PostTracker
import uk.co.valroro.api.DiscipleApi
import uk.co.valroro.presenter.ProgressIndicator

/** A media attachment of a post: it shows itself and uploads itself. */
interface Attachment {
    fun getMediaType(): PostTracker.MediaType

    fun show(mediaThumb: ViewGroup)

    fun upload(context: Context, discipleApi: DiscipleApi, progressIndicator: ProgressIndicator?, complete: () -> Unit, failure: () -> Unit)
}
