package app.data

import android.app.Activity
import uk.co.valroro.push.PushService

/** Registers the device for push messages. */
class GcmManager {
    @Volatile
    var token: String? = null
        private set

    fun register(activity: Activity, callback: ((String) -> Unit)?) {
        PushService.register(activity.applicationContext) { token ->
            this.token = token
            callback?.invoke(token)
        }
    }
}
