/*
 * Connects runtime permission requests to their results. requestPermissions encodes a
 * PostEventType as its ordinal, and handleResult decodes it with fromRequestCode to continue the
 * media picker flow. handle only reports granted or not to a presenter listener, and
 * grantUriPermissions shares a URI with the apps that can handle an intent.
 */
package app.helpers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import app.dialog.MediaPickerDialogFragment
import app.ui.model.PostEventType
import uk.co.valroro.presenter.AttachMediaPresenter

/** Runtime permissions: asks for them with a request code, and grants URIs to other apps. */
class PermissionHelper {
    /**
     * The request code is the enum's ordinal, so reordering PostEventType changes the codes that
     * handleResult later decodes.
     */
    fun requestPermissions(activity: Activity, permissions: List<String>, requestCode: PostEventType) =
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode.ordinal)

    /**
     * When every permission was granted, goes on with the media picker's choice: a camera photo or
     * video, or a photo or video from the gallery.
     */
    fun handleResult(mediaDialog: MediaPickerDialogFragment?, activity: Activity, requestCode: Int,
                     permissions: Array<String>, grantResults: IntArray) {
        // An empty grantResults means the request was interrupted, so it counts as refused; a
        // single denial also ends the flow here.
        if (grantResults.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        when (PostEventType.fromRequestCode(requestCode)) {
            PostEventType.MEDIAPICKERFRAGMENT_PHOTO_CAMERA -> mediaDialog?.dispatchImageCapture(activity)
            PostEventType.MEDIAPICKERFRAGMENT_VIDEO_CAMERA -> mediaDialog?.dispatchVideoCapture(activity)
            PostEventType.MEDIAPICKERFRAGMENT_PHOTO_GALLERY ->
                activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PostEventType.PICK_MEDIA.ordinal)
            PostEventType.MEDIAPICKERFRAGMENT_VIDEO_GALLERY ->
                activity.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), PostEventType.PICK_MEDIA_VIDEO.ordinal)
            else -> {}
        }
    }

    /** Tells the listener whether every permission asked for was granted. */
    fun handle(listener: AttachMediaPresenter.PermissionsListener?, activity: Activity, requestCode: Int,
               permissions: Array<String>, grantResults: IntArray) {
        // Granted is true only when the array is non-empty and every entry is granted, so
        // [GRANTED, DENIED] gives false; a null listener hears nothing.
        listener?.onPermissionsResult(requestCode, grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED })
    }

    /** Lets every app that can handle the intent read and write the URI. */
    fun grantUriPermissions(activity: Activity, intent: Intent, uri: Uri) {
        // MATCH_DEFAULT_ONLY lists the activities an implicit intent can reach, and each one's
        // package gets read and write access to the URI.
        activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).forEach {
            activity.grantUriPermission(it.activityInfo.packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }
}
