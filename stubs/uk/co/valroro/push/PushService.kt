/*
 * Stand-in for the push delivery service (a host, not rebuilt here): registering gives the device
 * a token at once. A push reaches the app as the broadcast its receiver is declared for.
 */
package uk.co.valroro.push

import android.content.Context
import java.util.UUID

object PushService {
    fun register(context: Context, onToken: (String) -> Unit) = onToken("push-" + UUID.randomUUID())
}
