package uk.co.valroro.fragment

import android.app.Activity
import android.content.Intent
import app.presenter.attachment.VideoAttachment
import app.ui.model.PostEventType
import uk.co.valroro.activity.PostOnWallActivity
import uk.co.valroro.presenter.AttachMediaPresenter

/**
 * Hands a list screen's activity results on to the part that asked for them: a video picked for a
 * comment is attached to it.
 */
class ActivityResultHandler {
    fun handle(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, receiver: Any?) {
        val presenter = receiver as? AttachMediaPresenter ?: return
        if (PostEventType.fromRequestCode(requestCode) == PostEventType.PICK_MEDIA_VIDEO) {
            data?.data?.let { uri -> PostOnWallActivity.resolveMediaPath(null, uri.toString(), activity)?.let { presenter.attach(VideoAttachment(it)) } }
        }
    }
}
