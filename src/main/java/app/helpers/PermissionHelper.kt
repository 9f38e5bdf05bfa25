package app.helpers

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.app.ActivityCompat
import app.ui.model.PostEventType

/** Runtime permissions: asks for them with a request code, and grants URIs to other apps. */
class PermissionHelper {
    fun requestPermissions(activity: Activity, permissions: List<String>, requestCode: PostEventType) =
        ActivityCompat.requestPermissions(activity, permissions.toTypedArray(), requestCode.ordinal)

    /** Lets every app that can handle the intent read and write the URI. */
    fun grantUriPermissions(activity: Activity, intent: Intent, uri: Uri) {
        activity.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).forEach {
            activity.grantUriPermission(it.activityInfo.packageName, uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }
    }
}
