package uk.co.valroro.fragment

import android.app.Activity
import android.content.Intent

/** Hands a list screen's activity results on to the part that asked for them. */
class ActivityResultHandler {
    fun handle(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity, receiver: Any?) {}
}
