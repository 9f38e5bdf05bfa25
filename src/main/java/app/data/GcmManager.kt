/*
 * Asks the push service for a device token using the application context and hands the token to
 * the optional callback.
 */
package app.data

import android.app.Activity
import uk.co.valroro.push.PushService

/** Registers the device for push messages. */
class GcmManager {
    fun register(activity: Activity, callback: ((String) -> Unit)?) {
        PushService.register(activity.applicationContext) { token -> callback?.invoke(token) }
    }
}
