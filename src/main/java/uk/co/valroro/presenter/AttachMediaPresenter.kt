/*
 * Keeps attachments in the order they were attached, duplicates included, until clear empties the
 * list; the permissions listener is only stored here and nothing in this class calls it.
 */
package uk.co.valroro.presenter

import app.presenter.attachment.Attachment

/** The media attached to a comment being written. */
class AttachMediaPresenter {
    /** Hears the answers to the permissions media picking asks for. */
    interface PermissionsListener {
        fun onPermissionsResult(requestCode: Int, granted: Boolean)
    }

    val attachments = ArrayList<Attachment>()

    var permissionsListener: PermissionsListener? = null

    fun attach(attachment: Attachment) {
        attachments += attachment
    }

    fun clear() = attachments.clear()
}
